/*
 * Hands out an SSLSocketFactory for TLS sockets: with insecure false, the platform's default
 * factory; with insecure true, one taken from a fresh TLS SSLContext initialised with one custom
 * trust manager, no key managers and the default source of randomness.
 */
package com.huawei.dsm.mail.util;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Socket factories for TLS connections.
 */
public class SSLUtils {

    /**
     * The system's factory, or with insecure one that takes any certificate (for servers with
     * self-signed ones, "trust all certificates").
     */
    public static SSLSocketFactory getSSLSocketFactory(boolean insecure) {
        if (!insecure) {
            return (SSLSocketFactory) SSLSocketFactory.getDefault();
        }
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[] { new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            } }, null);
            // A new context and trust manager are built on each call, and nothing is cached
            // between calls.
            return context.getSocketFactory();
        } catch (GeneralSecurityException e) {
            // A failure to get or initialise the TLS context comes out as an unchecked exception,
            // so callers need no checked handling.
            throw new IllegalStateException(e);
        }
    }
}
