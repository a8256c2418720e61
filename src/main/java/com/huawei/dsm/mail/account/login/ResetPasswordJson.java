/*
 * Builds the HTTPS POST request that resets an account password, and turns the server's JSON reply
 * into a ResetPasswordJsonObject. The base helper runs the exchange. It calls warpConnection,
 * getHttpMethod, isHttpsConnection and getOutputData to shape the request, then parseJson on the
 * response text.
 */
package com.huawei.dsm.mail.account.login;

import com.huawei.dsm.mail.account.xml.AbstractJsonHttpHelper;
import com.huawei.dsm.mail.util.JsonUtils;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONObject;

public class ResetPasswordJson extends AbstractJsonHttpHelper{

	private static final String USER_ACCOUNT = "userAccount";
	private static final String NEW_PASSWORD = "newPassword";
	private static final String EMAIL = "email";
	private static final String ACCOUNT_TYPE = "accountType";
	private static final String SMS_AUTH_CODE = "smsAuthCode";
	private String uid;
	private String password;
	private String email;
	private int accountType;
	private String verifyCode;

	/**
	 * Used for the SMS-code path, so email stays null.
	 */
	public ResetPasswordJson(String uid, int accountType, String password, String verifyCode) {
		this.uid = uid;
		this.password = password;
		this.verifyCode = verifyCode;
		this.accountType = accountType;
	}

	/**
	 * Used for the email path, so password and verifyCode stay null.
	 */
	public ResetPasswordJson(String uid, int accountType, String email) {
		this.uid = uid;
		this.email = email;
		this.accountType = accountType;
	}
	
	@Override
	protected Object parseJson(String aJsonString) {
		return JsonUtils.simpleJsonToObject(aJsonString,
				ResetPasswordJsonObject.class);
	}
	
	@Override
	protected void warpConnection(HttpURLConnection aConnection) throws IOException{
		super.warpConnection(aConnection);
		// Set after the base setup so it replaces any Content-Type set there. The body is still
		// UTF-8 JSON text.
		aConnection.setRequestProperty("Content-Type", "application/octet-stream");
	}

	@Override
	protected String getHttpMethod() {
		return "POST";
	}
	
	@Override
	protected boolean isHttpsConnection(){
		return true;
	}

	@Override
	protected byte[] getOutputData() {
		
        // A null field leaves its key out, because put with a null value removes the mapping. If
        // any step throws, the stack trace is printed and null is returned as the body.
        JSONObject resetObject = new JSONObject();
        byte[] body = null;
        try {
        	resetObject.put(USER_ACCOUNT, uid);
        	resetObject.put(ACCOUNT_TYPE, accountType);
        	resetObject.put(NEW_PASSWORD, DSMDigest.encrypt(password));
        	resetObject.put(SMS_AUTH_CODE, verifyCode);
        	resetObject.put(EMAIL, email);
			body = resetObject.toString().getBytes("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return body;
	}
}
