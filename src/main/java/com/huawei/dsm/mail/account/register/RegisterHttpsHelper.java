/*
 * Builds the body of a cloud account registration request as UTF-8 XML and tells
 * AbstractXmlHttpHelper how to send it: a POST over HTTPS with an octet-stream content type, with
 * the reply parsed by RegisterCloudAccountRspHandler. The constructor stores the account, account
 * type, password, auth code and Context. getOutputData combines them with the device locale, the
 * OS release and, when a SIM is present, the PLMN.
 */
package com.huawei.dsm.mail.account.register;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.huawei.dsm.mail.account.login.DSMDigest;
import com.huawei.dsm.mail.account.xml.AbstractXmlHttpHelper;
import com.huawei.dsm.mail.account.xml.CustomHandler;
import com.huawei.dsm.mail.account.xml.RegisterCloudAccountRspHandler;
import com.huawei.dsm.mail.account.xml.RegisterRequestXML;
import com.huawei.dsm.mail.http.IHttpWarper;
import com.huawei.dsm.mail.util.Util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Locale;

public class RegisterHttpsHelper extends AbstractXmlHttpHelper {
    private static final String TAG = "RegisterHttpsHelper";

    /**
     * Client type code sent unchanged in every registration request.
     */
    private final String mReqClientType = "12";
    
    /**
     * Registration channel code sent unchanged in every registration request.
     */
    private final String registerChannel = "006000001";

    private String mUserAccount;

    private String mUserPassword;
    
    private String mAccountType;
    
    private String authCode;

    private Context mContext;

    /**
     * Only stores its arguments; they are read later, when getOutputData builds the request body.
     */
    public RegisterHttpsHelper(final String aUserAccount, final String aAccountType,
            final String aPassword, final String aAuthCode, Context aContext) {
        super();
        mUserAccount = aUserAccount;
        mUserPassword = aPassword;
        mAccountType = aAccountType;
        authCode = aAuthCode;
        mContext = aContext;
    }

    /** 
     * HTTP请求参数
     */
    protected byte[] getOutputData() {
        byte[] data = null;
        try {
            RegisterRequestXML registerRequestXML = new RegisterRequestXML();

            registerRequestXML.setVersion("01.01");
            registerRequestXML.setAccountType(mAccountType);
            registerRequestXML.setUserAccount(mUserAccount);
            // The request carries the output of DSMDigest.encryptLogin in place of the plain
            // password.
            registerRequestXML.setPassword(DSMDigest.encryptLogin(mUserPassword));
            registerRequestXML.setReqClientType(mReqClientType);
            // Language code of the device default locale, for example "en" for an English locale.
            registerRequestXML.setLanguageCode(Locale.getDefault().getLanguage());
            registerRequestXML.setAuthCode(authCode);
            registerRequestXML.setRegisterChannel(registerChannel);
            registerRequestXML.setOsVersion("android " + Build.VERSION.RELEASE);
            // The PLMN element is filled only when Util.hasSim reports a SIM; otherwise it is left
            // unset.
            boolean has = Util.hasSim(mContext);
            if (has == true) {
                String plmn = Util.returnPlmn(mContext);
                registerRequestXML.setPlmn(plmn);
            }

            Log.i("AicoMail", "RegisterHttpsHelper.getOutputData");
            // Any exception from building the XML or encoding it is caught below, so the method
            // returns null instead of a body.
            data = registerRequestXML.toString().getBytes("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    @Override
    protected IHttpWarper getHttpWarper() {
        return null;
    }

    @Override
    protected void warpConnection(HttpURLConnection aConnection) throws IOException {
        super.warpConnection(aConnection);
        // Set after the base configuration, so this value replaces any Content-Type the base class
        // set on the connection.
        aConnection.setRequestProperty("Content-Type", "application/octet-stream");
    }

    @Override
    protected String getHttpMethod() {
        return "POST";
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
    protected CustomHandler getXmlHandler() {
        return new RegisterCloudAccountRspHandler();
    }
}
