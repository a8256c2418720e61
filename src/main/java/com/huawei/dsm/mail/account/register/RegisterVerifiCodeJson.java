/*
 * Sends a verification-code request as a JSON object with userAccount, accountType and smsReqType,
 * posted over HTTPS as UTF-8 bytes with an octet-stream content type. parseJson turns the reply
 * into a VerifiCodeJsonObject, which RegisterLogic checks by its returnCode.
 */
package com.huawei.dsm.mail.account.register;

import com.huawei.dsm.mail.account.xml.AbstractJsonHttpHelper;
import com.huawei.dsm.mail.util.JsonUtils;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONObject;

public class RegisterVerifiCodeJson extends AbstractJsonHttpHelper {

    private static final String USER_ACCOUNT = "userAccount";

    private static final String ACCOUNT_TYPE = "accountType";

    private static final String SMS_REQ_TYPE = "smsReqType";

    private String uid;

    private String userType;

    private String smsReqType;

    public static final int CONNECT_TIME_OUT = 30000;

    protected String isPostMethod = "POST";

    public RegisterVerifiCodeJson(final String aUid, final String aType, final String aSmsReqType,
            final int aPhoneType) {
        uid = aUid;
        userType = aType;
        smsReqType = aSmsReqType;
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
    protected Object parseJson(String aJsonString) {
        return JsonUtils.simpleJsonToObject(aJsonString, VerifiCodeJsonObject.class);
    }

    @Override
    protected void warpConnection(HttpURLConnection aConnection) throws IOException {
        super.warpConnection(aConnection);
        // Called after super.warpConnection, so this Content-Type replaces any value the base
        // class set.
        aConnection.setRequestProperty("Content-Type", "application/octet-stream");
    }

    @Override
    protected byte[] getOutputData() {
        byte[] data = null;
        JSONObject jsonobject = new JSONObject();
        try {
            jsonobject.put(USER_ACCOUNT, uid);
            jsonobject.put(ACCOUNT_TYPE, userType);
            jsonobject.put(SMS_REQ_TYPE, smsReqType);

            // A JSONException or encoding failure is caught below and printed, leaving data null,
            // so the method then returns null and no body is built.
            data = jsonobject.toString().getBytes("UTF-8");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

}
