/*
 * Turns the reset-password server's JSON reply into a Boolean success flag and has the shared JSON
 * HTTP base class send the request with GET.
 */
package com.huawei.dsm.mail.account.login;

import android.util.Log;

import com.huawei.dsm.mail.account.xml.AbstractJsonHttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordHttpHelper extends AbstractJsonHttpHelper {

    private static final String TAG = "ResetPasswordHttpHelper";

    // Result code returned when the reset password request succeeds.
    private static final String REQUEST_SUCCESS_CODE = "00000000";

    /**
     * Yields true only when "resultCode" equals REQUEST_SUCCESS_CODE. A null or empty body or
     * invalid JSON gives false.
     */
    @Override
    protected Object parseJson(String JsonString) {
        Log.i("AicoMail", TAG + ".parseJson(): return json = " + JsonString);
        boolean flag = false;
        if (JsonString != null && JsonString.length() >= 1) {
            try {
                JSONObject jsonobj = new JSONObject(JsonString);
                // optString returns "" when the key is absent, which never matches the success
                // code.
                String resultCode = jsonobj.optString("resultCode");
                if (REQUEST_SUCCESS_CODE.equals(resultCode)) {
                    flag = true;
                } else {
                    flag = false;
                }
            } catch (JSONException e) {
                Log.e("AicoMail", TAG + ".parseJson() exception: " + e.getMessage());
                flag = false;
            }
        }
        return flag;
    }

    @Override
    protected String getHttpMethod() {
        return "GET";
    }
}
