/*
 * Stand-in: the HTTP proxy that the app's proxy switch (util.FusionCode, the system properties
 * dsm.proxy.host and dsm.proxy.port) points at. It takes the app's requests for outside servers
 * (plain ones in absolute form, https ones as CONNECT, then TLS with the self-signed key in
 * standin.p12) and hands each to the stand-in registered for the server's host name.
 */
package com.huawei.dsm.mail.stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import com.huawei.dsm.mail.util.FusionCode;

/**
 * Listens on loopback with one daemon thread per connection, and answers each request from the
 * handler routed for its host instead of forwarding it. A plain request carries an absolute URI. A
 * CONNECT request is answered with 200, then TLS is opened on the same socket with the key from
 * standin.p12, and one request is read inside it. The body is read by Content-Length or by chunked
 * encoding. The handler is looked up first by host:port, then by host, and one answer is written
 * before the socket is closed.
 */
public class StandInProxy {

    /** A server behind the proxy. */
    public interface Handler {
        Response handle(Request request) throws IOException;
    }

    /** One request as the app sent it. */
    public static class Request {
        public String method;
        public String host;
        public int port;
        public boolean https;
        /** Path and query, as sent. */
        public String target;
        public final Map<String, String> headers = new LinkedHashMap<String, String>();
        public byte[] body = new byte[0];

        public String path() {
            int q = target.indexOf('?');
            return q < 0 ? target : target.substring(0, q);
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** A query parameter, decoded; null when absent. */
        public String param(String name) {
            int q = target.indexOf('?');
            if (q >= 0) {
                for (String pair : target.substring(q + 1).split("&")) {
                    int eq = pair.indexOf('=');
                    String key = eq < 0 ? pair : pair.substring(0, eq);
                    if (key.equals(name)) {
                        return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                    }
                }
            }
            return null;
        }

        /** A header by name, any case; null when absent. */
        public String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }
    }

    /** The answer to a request. */
    public static class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;
        /** Further headers of the answer. */
        public final Map<String, String> headers = new LinkedHashMap<String, String>();

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response ok(String contentType, String body) {
            return new Response(200, contentType, body.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static StandInProxy instance;

    private final Map<String, Handler> routes = new ConcurrentHashMap<String, Handler>();

    private final ServerSocket serverSocket;

    private final SSLContext sslContext;

    /**
     * The proxy, started on first use on the port dsm.proxy.port names, or on a free one when
     * it names none; the app's proxy setting (util.FusionCode) is pointed at it.
     */
    public static synchronized StandInProxy get() throws IOException {
        if (instance == null) {
            String port = System.getProperty("dsm.proxy.port");
            instance = new StandInProxy(port == null ? 0 : Integer.parseInt(port));
            FusionCode.hostUrl = "127.0.0.1";
            FusionCode.hostPort = String.valueOf(instance.serverSocket.getLocalPort());
            FusionCode.isNeedProxy = true;
        }
        return instance;
    }

    public StandInProxy(int port) throws IOException {
        try {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = StandInProxy.class.getResourceAsStream("/standin.p12")) {
                keyStore.load(in, "standin".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, "standin".toCharArray());
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(kmf.getKeyManagers(), null, null);
        } catch (Exception e) {
            throw new IOException(e);
        }
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "stand-in proxy");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /**
     * Sends the requests for this server to the handler: "host:port" for one port, or "host"
     * for the host's other ports.
     */
    public void route(String server, Handler handler) {
        routes.put(server, handler);
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                Thread worker = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                }, "stand-in proxy connection");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            String[] requestLine = readLine(in).split(" ");
            Request request = new Request();
            request.method = requestLine[0];
            readHeaders(in, request);
            if ("CONNECT".equals(request.method)) {
                int colon = requestLine[1].lastIndexOf(':');
                request.host = requestLine[1].substring(0, colon);
                request.port = Integer.parseInt(requestLine[1].substring(colon + 1));
                OutputStream out = socket.getOutputStream();
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                SSLSocket tls = (SSLSocket) sslContext.getSocketFactory().createSocket(socket,
                        request.host, socket.getPort(), true);
                tls.setUseClientMode(false);
                tls.startHandshake();
                String host = request.host;
                int port = request.port;
                in = tls.getInputStream();
                // Only one request is read per connection, plain or tunnelled, and the answer
                // carries Connection: close, unlike a proxy that keeps connections alive.
                requestLine = readLine(in).split(" ");
                request = new Request();
                request.method = requestLine[0];
                request.host = host;
                request.port = port;
                request.https = true;
                request.target = requestLine[1];
                readHeaders(in, request);
                answer(tls, in, request);
                tls.close();
            } else {
                URI uri = URI.create(requestLine[1]);
                request.host = uri.getHost();
                request.port = uri.getPort() < 0 ? 80 : uri.getPort();
                request.target = uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
                answer(socket, in, request);
            }
        } catch (IOException e) {
            // the app gave up on the connection
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // closed already
            }
        }
    }

    private void answer(Socket socket, InputStream in, Request request) throws IOException {
        String length = request.header("content-length");
        if (length != null) {
            request.body = in.readNBytes(Integer.parseInt(length.trim()));
        } else if ("chunked".equalsIgnoreCase(request.header("transfer-encoding"))) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int size; (size = Integer.parseInt(readLine(in).trim(), 16)) > 0; readLine(in)) {
                body.write(in.readNBytes(size));
            }
            readLine(in);
            request.body = body.toByteArray();
        }
        Handler handler = routes.get(request.host + ":" + request.port);
        if (handler == null) {
            handler = routes.get(request.host);
        }
        // With no handler, the proxy answers 502 itself rather than reaching the real server.
        Response response = handler == null
                ? new Response(502, "text/plain", ("no stand-in for " + request.host).getBytes(StandardCharsets.UTF_8))
                : handler.handle(request);
        OutputStream out = socket.getOutputStream();
        // The reason phrase is OK for 200 and Error for every other status, whatever the code
        // means.
        out.write(("HTTP/1.1 " + response.status + " " + (response.status == 200 ? "OK" : "Error") + "\r\n"
                + "Content-Type: " + response.contentType + "\r\n"
                + "Content-Length: " + response.body.length + "\r\n"
                + extraHeaders(response)
                + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(response.body);
        out.flush();
    }

    private static String extraHeaders(Response response) {
        StringBuilder lines = new StringBuilder();
        for (Map.Entry<String, String> header : response.headers.entrySet()) {
            lines.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
        }
        return lines.toString();
    }

    private static void readHeaders(InputStream in, Request request) throws IOException {
        for (String line; (line = readLine(in)).length() > 0;) {
            int colon = line.indexOf(':');
            request.headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n';) {
            if (c < 0) {
                throw new IOException("connection closed");
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString(StandardCharsets.UTF_8);
    }
}
