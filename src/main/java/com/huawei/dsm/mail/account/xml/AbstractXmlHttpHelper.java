package com.huawei.dsm.mail.account.xml;

import com.huawei.dsm.mail.http.DsmHttpUtil;
import com.huawei.dsm.mail.http.IHttpWarper;
import com.huawei.dsm.mail.util.SSLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * One HTTP exchange whose reply is XML: subclasses give the body, the connection setup and the
 * handler that reads the reply.
 */
public abstract class AbstractXmlHttpHelper {
    /**
     * In milliseconds, applied to both the connect and the read timeout: 30000 ms is 30 seconds
     * each.
     */
    protected static final int HTTP_TIME_OUT = 30000;

    /**
     * Returns the handler's result for a 200 reply; for a request to the UP server, the address
     * of a redirect reply as a String, which the caller stores before sending again. Returns null
     * when the connection cannot be made or the reply is anything else.
     */
    public Object sendHttpRequest(String aUrl) {
        Object result = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        HttpURLConnection connection = DsmHttpUtil.openConnection(aUrl);
        if (connection != null) {
            try {
                // When a warper is given, warpConnection here is not called, so the warper alone
                // sets the method, timeouts and redirect handling.
                IHttpWarper warper = getHttpWarper();
                if (warper != null) {
                    warper.warpConnection(connection);
                } else {
                    warpConnection(connection);
                }
                // Headers go on after the setup and before the body. Request properties cannot be
                // changed once getOutputStream or getResponseCode has connected.
                DsmHttpUtil.addHttpHead(connection);
                byte[] data = getOutputData();
                // With no data the output stream is never opened and no body is written.
                if (data != null) {
                    if (needOutGzip()) {
                        // The header must be set before getOutputStream, which connects.
                        connection.setRequestProperty("Content-Encoding", "gzip");
                        outputStream = connection.getOutputStream();
                        GZIPOutputStream gzip = new GZIPOutputStream(outputStream);
                        gzip.write(data);
                        // finish writes the gzip trailer without closing the underlying stream;
                        // that stream is closed by closeConnection in the finally block.
                        gzip.finish();
                    } else {
                        outputStream = connection.getOutputStream();
                        outputStream.write(data);
                    }
                    outputStream.flush();
                }
                // getResponseCode sends the request, if it has not gone yet, and reads the status
                // line.
                int code = connection.getResponseCode();
                if (HttpURLConnection.HTTP_OK == code) {
                    inputStream = connection.getInputStream();
                    result = DsmHttpUtil.parseXmlResponse(inputStream, getXmlHandler());
                } else if (isUpConnection() && code >= HttpURLConnection.HTTP_MULT_CHOICE
                        && code < HttpURLConnection.HTTP_BAD_REQUEST) {
                    // The header is null when the reply has none, so the caller gets null here
                    // too.
                    result = connection.getHeaderField("Location");
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                // A reply too large to parse also yields null instead of ending the app.
                System.gc();
                e.printStackTrace();
            } finally {
                // Runs on every path, closing the streams and the connection even after a failure.
                DsmHttpUtil.closeConnection(connection, inputStream, outputStream);
            }
        }
        return result;
    }

    /**
     * @return a warper that sets the connection up, or null to use warpConnection
     */
    protected abstract IHttpWarper getHttpWarper();

    protected abstract CustomHandler getXmlHandler();

    protected String getHttpMethod() {
        return "POST";
    }

    /**
     * Sets method, timeouts and caching; a redirect from the UP server is handed to the caller
     * instead of being followed, and an https server of isHttpsConnection is taken whatever its
     * certificate.
     */
    protected void warpConnection(HttpURLConnection aConnection) throws IOException {
        // The method must be set before the connection is made.
        aConnection.setRequestMethod(getHttpMethod());
        aConnection.setConnectTimeout(HTTP_TIME_OUT);
        aConnection.setReadTimeout(HTTP_TIME_OUT);
        aConnection.setDoInput(true);
        aConnection.setDoOutput(true);
        aConnection.setUseCaches(false);
        // For the UP server a redirect must reach sendHttpRequest as a 3xx code with its Location.
        // Following it here would hide both.
        aConnection.setInstanceFollowRedirects(!isUpConnection());
        if (isHttpsConnection() && aConnection instanceof HttpsURLConnection) {
            acceptAnyCertificate((HttpsURLConnection) aConnection);
        }
    }

    /**
     * null means the request has no body.
     */
    protected byte[] getOutputData() {
        return null;
    }

    /**
     * @return whether the server is reached over https, on an address its certificate need not
     *         name (the servers are known by IP address)
     */
    protected boolean isHttpsConnection() {
        return false;
    }

    /**
     * @return whether the server is the UP account server, which may answer with a redirect
     */
    protected boolean isUpConnection() {
        return false;
    }

    /**
     * @return whether the body is sent gzipped
     */
    protected boolean needOutGzip() {
        return false;
    }

    /**
     * Trusts the server's certificate, whoever signed it, and any host name.
     */
    static void acceptAnyCertificate(HttpsURLConnection aConnection) throws IOException {
        try {
            aConnection.setSSLSocketFactory(SSLUtils.getSSLSocketFactory(true));
        } catch (IllegalStateException e) {
            throw new IOException(e.toString());
        }
        aConnection.setHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return true;
            }
        });
    }
}
