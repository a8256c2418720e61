package com.huawei.dsm.mail.account.xml;

import com.huawei.dsm.mail.http.IHttpWarper;

import java.io.IOException;
import java.net.HttpURLConnection;

import javax.net.ssl.HttpsURLConnection;

/**
 * One HTTP exchange whose reply is JSON, set up by the hooks below; a 200 reply's UTF-8 body goes
 * to parseJson, anything else gives null.
 */
public abstract class AbstractJsonHttpHelper extends com.huawei.dsm.mail.http.AbstractJsonHttpHelper {

    @Override
    protected IHttpWarper getHttpWarper() {
        // The warper calls back into this class's warpConnection, so subclasses change the setup
        // by overriding that method, not the warper.
        return new IHttpWarper() {
            @Override
            public void warpConnection(HttpURLConnection aConnection) throws IOException {
                AbstractJsonHttpHelper.this.warpConnection(aConnection);
            }
        };
    }

    /**
     * Sets method, timeouts and caching; an https server of isHttpsConnection is taken whatever
     * its certificate.
     */
    protected void warpConnection(HttpURLConnection aConnection) throws IOException {
        // The default warper for the chosen method sets the connection up first; the https
        // handling below is added on top of it.
        getDefaultWarper(getHttpMethod()).warpConnection(aConnection);
        if (isHttpsConnection() && aConnection instanceof HttpsURLConnection) {
            AbstractXmlHttpHelper.acceptAnyCertificate((HttpsURLConnection) aConnection);
        }
    }

    /**
     * POST unless overridden; the method passed to the default warper comes from here.
     */
    protected String getHttpMethod() {
        return "POST";
    }

    /**
     * @return whether the server is reached over https, on an address its certificate need not
     *         name
     */
    protected boolean isHttpsConnection() {
        return false;
    }

    /**
     * @return whether the server is the TPF (DSMMessage) server rather than the UP account server
     */
    protected boolean isTPFAddress() {
        return false;
    }

    /**
     * @return the address of a helper that knows its own, for sendHttpRequest()
     */
    public String getUrl() {
        // Returns null by default. A subclass that keeps this default must pass its address to
        // sendHttpRequest(String) instead of calling sendHttpRequest().
        return null;
    }

    public Object sendHttpRequest() {
        return sendHttpRequest(getUrl());
    }
}
