/*
 * Supplies the login authentication request to the base XML HTTP helper. The request is an HTTPS
 * POST to the up server carrying a LoginRequestXML document as UTF-8 bytes with an octet-stream
 * content type. The reply is parsed by a LoginResponseResultHandler. LoginActivity creates a fresh
 * instance for each attempt, including the retry after a redirect.
 */
package com.huawei.dsm.mail.account.login;

import android.content.Context;
import android.os.Build;

import com.huawei.dsm.mail.account.xml.AbstractXmlHttpHelper;
import com.huawei.dsm.mail.account.xml.CustomHandler;
import com.huawei.dsm.mail.account.xml.GenerateCommunicationUpServerXML;
import com.huawei.dsm.mail.account.xml.LoginResponseResultHandler;
import com.huawei.dsm.mail.http.IHttpWarper;
import com.huawei.dsm.mail.util.Util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

public class LoginHttpHelper extends AbstractXmlHttpHelper {

    private String accountName;
    private String accountPassword;
    private String accountType;
    private Context mContext;
    /**
     * A device ID equal to this value is sent as setDeviceId instead.
     */
    private final String nullDeviceId = "000000";
    private final String setDeviceId = "NULL";

    public LoginHttpHelper(String accountName, String accountType, String accountPassword,Context context) {
        super();
        this.accountName = accountName;
        this.accountType = accountType;
        this.accountPassword = accountPassword;
        this.mContext = context;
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
    protected String getHttpMethod() {
        return "POST";
    }

    @Override
    protected byte[] getOutputData() {
        try {
            LoginRequestXML data = new LoginRequestXML();
            data.setVersion("01.01");
            data.setAccountType(accountType);
            data.setUserAccount(accountName);
            data.setIfGetDeviceInfoList("0");
            // The password is passed through DSMDigest.encryptLogin before it goes into the
            // request.
            data.setPassword(DSMDigest.encryptLogin(accountPassword));
            data.setDeviceType(String.valueOf(0));
            data.setDeviceID(DeviceInfo.getImei(mContext));
            if (data.getDeviceID().equals(nullDeviceId)) {
            	data.setDeviceID(setDeviceId);
            }
            data.setMhid(Util.getLocalMhid(mContext));
            data.setUuid(Util.getLocalUUID(mContext));
            data.setTerminalType(Build.BRAND);
            data.setReqClientType("12");
            data.setOsVersion("android " + Build.VERSION.RELEASE);
            // The PLMN field is filled only when a SIM is present.
            if(Util.hasSim(mContext)) {
                data.setPlmn(Util.returnPlmn(mContext));
            }
            String dataString = GenerateCommunicationUpServerXML.writeXML(data);
            return dataString.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // If UTF-8 encoding fails, the base class's output data is sent instead.
        return super.getOutputData();
    }

    @Override
    protected void warpConnection(HttpURLConnection connection) throws IOException {
        super.warpConnection(connection);
        // Runs after the base setup, so this content type replaces any value the base class set.
        connection.setRequestProperty("content-type", "application/octet-stream");
    }

    @Override
    protected CustomHandler getXmlHandler () {
        return new LoginResponseResultHandler();
    }

    @Override
    protected IHttpWarper getHttpWarper() {
        return null;
    }
    
    
}
