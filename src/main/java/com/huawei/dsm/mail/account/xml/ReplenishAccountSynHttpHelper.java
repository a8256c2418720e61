/*
 * Sends an account completion request as a JSON POST over HTTPS and reads back whether it
 * succeeded. getOutputData builds the body from shared login values in FusionField plus the
 * account type given to the constructor. parseJson turns the reply into a Boolean and keeps the
 * raw return code for getReturnCode. The overrides supply the method, content type, body and reply
 * parser to AbstractJsonHttpHelper.
 */
package com.huawei.dsm.mail.account.xml;

import android.text.TextUtils;
import android.util.Log;

import com.huawei.dsm.mail.account.login.DSMDigest;
import com.huawei.dsm.mail.util.FusionField;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplenishAccountSynHttpHelper  extends AbstractJsonHttpHelper{
	private static final String TAG = "ReplenishAccountSynHttpHelper";
	private static final String MESSAGE = "msg";
	private static final String RESUT_CODE = "returnCode";
	private static final String SUCCESS = "00000000";
	private static final String USER_ID = "userID";
	private static final String PASSWORD = "password";
	private static final String USER_ACCOUNT = "userAccount";
	private static final String ACCOUNT_TYPE = "accountType";
	private String accountType;
	private String mReturnCode;
	
	public ReplenishAccountSynHttpHelper(String accountType){
		this.accountType = accountType;
	}
	
	@Override
	protected Object parseJson(String aJsonString) {
		// An empty or null reply yields Boolean false and leaves mReturnCode at its previous
		// value.
		if (TextUtils.isEmpty(aJsonString))			return false;
		
		JSONObject JsonRsp;
		try {
			JsonRsp = new JSONObject(aJsonString);
			// optString returns an empty string when returnCode is absent, so a reply without it
			// counts as a failure.
			mReturnCode = JsonRsp.optString(RESUT_CODE);
			if (SUCCESS.equals(mReturnCode)) {
				Log.i("AicoMail", TAG + " replenishAccountSync success");
				return true;
			} else {
				Log.i("AicoMail", TAG + " replenishAccountSync error:" + JsonRsp.optString(MESSAGE));
			}
		} catch (JSONException e) {
			e.printStackTrace();
    		Log.e("AicoMail", "ReplenishAccountSynHttpHelper.parseJson(): JSONException " + e.toString());
		}
		// Reached both for a non-success code and for malformed JSON; only malformed JSON leaves
		// mReturnCode unchanged.
		return false;
	}

	@Override
	protected String getHttpMethod() {
		return "POST";
	}

	@Override
	protected void warpConnection(HttpURLConnection aConnection)
			throws IOException {
	  	  super.warpConnection(aConnection);
	  	  aConnection.setRequestProperty("Content-Type", "application/octet-stream");  	  
	}

	@Override
	protected byte[] getOutputData() {
		JSONObject JsonBody = new JSONObject(); 
    	
    	try {
    		JsonBody.put(USER_ID,   FusionField.dsmID);
    		// putOpt leaves the password key out when the digest call returns null, where put
    		// would not.
    		JsonBody.putOpt(PASSWORD, DSMDigest.encrypt(FusionField.password));
    		// The account name sent is the phone number when one is known, falling back to the
    		// user ID.
    		if (!TextUtils.isEmpty(FusionField.phoneNum)) {
    			JsonBody.put(USER_ACCOUNT, FusionField.phoneNum);
    		} else{
    			JsonBody.put(USER_ACCOUNT, FusionField.dsmID);
    		}
    		JSONObject userInfo = new JSONObject();
    		userInfo.put("nickName", FusionField.phoneNum);
    		userInfo.put("firstName", FusionField.phoneNum);
    		JsonBody.put("userInfo", userInfo);
    		JsonBody.put(ACCOUNT_TYPE, accountType);
    		// Either caught exception makes the method return null instead of a body.
    		return JsonBody.toString().getBytes("UTF-8");
    		
    	} catch (UnsupportedEncodingException e) {
    		e.printStackTrace();
    		Log.e("AicoMail", "ReplenishAccountSynHttpHelper.getOutputData():" + e.toString());
    	} catch (JSONException e) {
    		e.printStackTrace();
    		Log.e("AicoMail", "ReplenishAccountSynHttpHelper.getOutputData() JSONException:" + e.toString());
    	}
    	return null;
	}
	@Override
	protected boolean isTPFAddress() {
		return true;
	}
	
	@Override
	protected boolean isHttpsConnection() {
		return true;
	}

	
	/**
	 * Returns the returnCode of the last parsed reply, or null before any reply has been parsed.
	 */
	public String getReturnCode(){
		return mReturnCode;
	}
}
