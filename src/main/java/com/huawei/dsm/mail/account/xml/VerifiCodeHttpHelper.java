/*
 * Builds the XML request that asks for a verification code and passes it to AbstractXmlHttpHelper
 * together with the POST method, HTTPS and an octet-stream content type. The reply is parsed
 * through VerifiCodeResultHandler. The account name also serves as the mobile phone number in the
 * request.
 */
package com.huawei.dsm.mail.account.xml;

import android.util.Log;

import com.huawei.dsm.mail.http.IHttpWarper;
import com.huawei.termcloud.uniaccount.crypt.CryptUtil;

import java.io.IOException;
import java.net.HttpURLConnection;

public class VerifiCodeHttpHelper extends AbstractXmlHttpHelper {
	private static final String TAG = "VerifiCodeHttpHelper";
	private String accountName;
	private String accountType;
	private String smsReqType;
	private final String mReqClientType = "12";

	public VerifiCodeHttpHelper(String accountName, String accountType,
			String smsReqType) {
		this.accountName = accountName;
		this.accountType = accountType;
		this.smsReqType = smsReqType;
	}

	@Override
	protected byte[] getOutputData() {
		byte[] data;
		try {
			VerifiCodeRequestXML xml = new VerifiCodeRequestXML();
			xml.setVersion("02.01");
			xml.setAccountType(accountType);
			xml.setUserAccount(accountName);
			xml.setSmsReqType(smsReqType);
			xml.setMobilePhone(accountName);
			// The verify code is the MD5 hex string of the account name followed by :Realm, so the
			// same account always yields the same value.
			xml.setVerifyCode(CryptUtil.getMD5HexString(accountName + ":Realm"));
			xml.setReqClientType(mReqClientType);
			
			Log.i("AicoMail", TAG + ".getOutputData(): " + xml.toString());
			
			data = xml.toString().getBytes("UTF-8");
			return data;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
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
	protected IHttpWarper getHttpWarper() {
		return null;
	}

	@Override
	protected CustomHandler getXmlHandler() {
		return new VerifiCodeResultHandler();
	}

	@Override
	protected void warpConnection(HttpURLConnection connection)
			throws IOException {
		super.warpConnection(connection);
		connection.setRequestProperty("Content-Type",
				"application/octet-stream");
	}
}
