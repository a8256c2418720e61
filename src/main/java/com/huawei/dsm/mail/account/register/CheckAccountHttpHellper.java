/*
 * Builds the check-account request for its superclass, which makes the call: a POST over HTTPS to
 * the "up" server with an application/octet-stream content type. The body is UTF-8 XML built from
 * the account, the account type and a fixed version "01.01". The reply is parsed by a
 * CheckAccountResponseResultHandler. RegisterActivity makes one instance per request and calls the
 * inherited sendHttpRequest, making a fresh instance when it re-sends after a redirect.
 */
package com.huawei.dsm.mail.account.register;

import com.huawei.dsm.mail.account.xml.AbstractXmlHttpHelper;
import com.huawei.dsm.mail.account.xml.CheckAccountRequest;
import com.huawei.dsm.mail.account.xml.CheckAccountResponseResultHandler;
import com.huawei.dsm.mail.account.xml.CustomHandler;
import com.huawei.dsm.mail.account.xml.GenerateCommunicationUpServerXML;
import com.huawei.dsm.mail.http.IHttpWarper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

public class CheckAccountHttpHellper extends AbstractXmlHttpHelper {
    
    private String mUserAccount;
    private String mAccountType;
    private String mVersion;
    /**
     * Match the "1" and "0" literals that RegisterActivity compares against
     * CheckAccountRsp.getExistCloudAccount().
     */
    public static final String EXIST = "1";    
    public static final String NOT_EXIST = "0";
    
    public CheckAccountHttpHellper(String userAccount,String accountType) {
        mUserAccount = userAccount;
        mAccountType = accountType;
        mVersion = "01.01";
    }
    
    @Override
    protected void warpConnection(HttpURLConnection conn) throws IOException {
        // The superclass's connection setup runs first, so this content type is set after it.
        super.warpConnection(conn);
        conn.setRequestProperty("Content-Type","application/octet-stream");
    }
    
    @Override
    protected String getHttpMethod() {
        return "POST";
    }
    
    @Override
    protected byte[] getOutputData(){
        byte[] buffer = null;
        try {
            CheckAccountRequest request = new CheckAccountRequest();
            
            request.setAccountType(mAccountType);
            request.setVersion(mVersion);
            request.setUserAccount(mUserAccount);
            // On UnsupportedEncodingException the body falls back to whatever the superclass's
            // getOutputData returns; Java platforms are required to support UTF-8.
            buffer = GenerateCommunicationUpServerXML.writeXML(request).getBytes("UTF-8");
            
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return super.getOutputData();
        }
        return buffer;
    }
    
    @Override
    protected boolean isHttpsConnection() {
        return true;
    }

    @Override
    protected boolean isUpConnection() {
        return true;
    }
    
    @Override
    protected IHttpWarper getHttpWarper() {
        return null;
    }
    
    @Override
    protected CustomHandler getXmlHandler() {
        CheckAccountResponseResultHandler handler = new CheckAccountResponseResultHandler();
        return handler;
    }

}
