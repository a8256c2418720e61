/*
 * Stands in for the HTTP file server an APK download is fetched from (the URL the update
 * information names): it serves on loopback the bytes it is given for each path, with
 * Content-Length, and answers "Range: bytes=a-b" with 206 and that range, unless told to ignore
 * ranges as some servers do: then it sends the whole file with 200. It keeps each request's
 * Range header. While paused, it stops sending bodies after their first 64 KiB.
 */
package com.huawei.dsm.mail.stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileServer {

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();

    /** The Range header of each GET, in order ("" for none). */
    public final List<String> ranges = new CopyOnWriteArrayList<String>();

    private final ServerSocket serverSocket;

    private final Semaphore gate = new Semaphore(Integer.MAX_VALUE);

    private volatile boolean ignoreRanges;

    public FileServer() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(this::acceptLoop, "file server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Serves the bytes at the path. */
    public void put(String path, byte[] content) {
        files.put(path, content);
    }

    /** The http URL of a path on this server. */
    public String url(String path) {
        return "http://127.0.0.1:" + serverSocket.getLocalPort() + path;
    }

    /** Answers every request with the whole file, as a server without range support does. */
    public void ignoreRanges() {
        ignoreRanges = true;
    }

    public void pause() {
        gate.drainPermits();
    }

    public void resume() {
        gate.release(Integer.MAX_VALUE - gate.availablePermits());
    }

    public void stop() throws IOException {
        resume();
        serverSocket.close();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                Thread worker = new Thread(() -> serve(socket), "file server connection");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            while (true) {
                String requestLine = readLine(in);
                if (requestLine == null || requestLine.isEmpty()) {
                    return;
                }
                String range = "";
                for (String line; !(line = readLine(in)).isEmpty();) {
                    int colon = line.indexOf(':');
                    if (line.substring(0, colon).trim().equalsIgnoreCase("Range")) {
                        range = line.substring(colon + 1).trim();
                    }
                }
                String[] parts = requestLine.split(" ");
                ranges.add(range);
                // The method is not read, so a HEAD request gets the body too, unlike HTTP, where
                // a HEAD response has none.
                byte[] file = files.get(parts[1]);
                if (file == null) {
                    out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n"
                            .getBytes(StandardCharsets.ISO_8859_1));
                    continue;
                }
                int from = 0;
                int to = file.length - 1;
                String status = "200 OK";
                String contentRange = "";
                // A suffix range such as bytes=-500 does not match, so it gets the whole file with
                // 200. HTTP servers send the last bytes with 206.
                Matcher m = RANGE.matcher(range);
                if (!ignoreRanges && m.matches()) {
                    from = Integer.parseInt(m.group(1));
                    if (!m.group(2).isEmpty()) {
                        to = Math.min(Integer.parseInt(m.group(2)), file.length - 1);
                    }
                    status = "206 Partial Content";
                    contentRange = "Content-Range: bytes " + from + "-" + to + "/" + file.length + "\r\n";
                }
                int length = to - from + 1;
                out.write(("HTTP/1.1 " + status + "\r\nContent-Type: application/octet-stream\r\n"
                        + contentRange + "Content-Length: " + length + "\r\n\r\n")
                        .getBytes(StandardCharsets.ISO_8859_1));
                for (int sent = 0; sent < length;) {
                    int n = Math.min(16 * 1024, length - sent);
                    if (sent >= 64 * 1024) {
                        gate.acquireUninterruptibly();
                        gate.release();
                    }
                    out.write(file, from + sent, n);
                    sent += n;
                }
                out.flush();
            }
        } catch (IOException e) {
            // the client hung up
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n';) {
            if (c == -1) {
                return line.size() == 0 ? null : line.toString("ISO-8859-1");
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString("ISO-8859-1");
    }

    /** Runs the server by hand: serves the files named on the command line at /<name>. */
    public static void main(String[] args) throws Exception {
        FileServer server = new FileServer();
        for (String name : args) {
            java.io.File file = new java.io.File(name);
            server.put("/" + file.getName(), java.nio.file.Files.readAllBytes(file.toPath()));
            System.out.println(server.url("/" + file.getName()));
        }
        Thread.currentThread().join();
    }
}
