/*
 * Keeps one process-wide session cookie and refreshes the session by posting a JSON body to a
 * fixed HTTPS endpoint. The body holds the current service token, an app id, device info and the
 * login channel. The reply's returnCode decides the outcome: anything other than "00000000", or a
 * reply that is not valid JSON, clears the cookie. Nothing here stores a new cookie, so the cookie
 * is only set through setCookie.
 */
package com.huawei.dsm.mail.contacts.pim.syncml;

import android.text.TextUtils;

import com.huawei.dsm.mail.DSMMail;
import com.huawei.dsm.mail.account.login.DeviceInfo;
import com.huawei.dsm.mail.account.xml.AbstractJsonHttpHelper;
import com.huawei.dsm.mail.util.FusionField;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionManager {
    public static final String SERVICE_TOKEN = "serviceToken";

    public static final String SESSION_EXPIRED = "21000022";

    /**
     * 登陆请求渠道号
     */
    public static final String WAKA_CHANEL = "005000000";

    public static final String LOGIN_CHANEL = "loginChannel";

    private static SessionManager mInstance;

    private String mCookie;

    /**
     * Set under the instance lock and reset by the worker thread, so at most one background
     * request started by querySession runs at a time.
     */
    private boolean mQuerying;

    private SessionManager() {

    }

    /**
     * Lazily creates the single instance, and the static lock keeps two threads from creating two
     * instances.
     */
    public synchronized static SessionManager getInstance() {
        if (mInstance == null) {
            mInstance = new SessionManager();
        }
        return mInstance;
    }

    public void setCookie(String aCookie) {
        mCookie = aCookie;
    }

    public String getCookie() {
        return mCookie;
    }

    public void clearCookie() {
        mCookie = null;
    }

    public synchronized void querySession() {
        if (!mQuerying) {
            mQuerying = true;

            // The request runs off the caller's thread, and the flag is cleared only once
            // sendHttpRequest returns, so calls made meanwhile do nothing.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    new SessionHelper().sendHttpRequest();
                    mQuerying = false;
                }
            }).start();

        }
    }

    /**
     * Sends the same request on the caller's thread and blocks until it finishes, ignoring the
     * mQuerying guard.
     */
    public void querySessionWait() {
        new SessionHelper().sendHttpRequest();
    }

    private class SessionHelper extends AbstractJsonHttpHelper {

        @Override
        protected boolean isHttpsConnection() {
            return true;
        }

        @Override
        public String getUrl() {
            return "https://203.0.113.10:443/DSMMessage/serviceTokenAuth.action";
        }

        @Override
        protected byte[] getOutputData() {

            byte[] data = null;

            try {
                /**
                 * 当前waka渠道，值为005000000
                 */
                JSONObject json = new JSONObject();
                // FusionField.serviceToken is read when the body is built, so the request carries
                // whatever token is current at send time.
                json.put(SERVICE_TOKEN, FusionField.serviceToken);
                json.put("appID", "com.huawei.AicoMail");
                DeviceInfo.addDeviceInfo(json, DSMMail.app.getApplicationContext());
                json.put(LOGIN_CHANEL, WAKA_CHANEL);
                data = json.toString().getBytes("UTF-8");
            } catch (JSONException e) {
                // If the JSON cannot be built or encoded, the superclass's body is sent instead.
                data = super.getOutputData();
            } catch (UnsupportedEncodingException e) {
                data = super.getOutputData();
            }
            return data;
        }

        @Override
        protected void warpConnection(HttpURLConnection aConnection) throws IOException {
            // The content type is set after the superclass prepares the connection, so this value
            // replaces any type it set.
            super.warpConnection(aConnection);
            aConnection.setRequestProperty("Content-Type", "application/octet-stream");
        }

        @Override
        protected boolean isTPFAddress() {
            return true;
        }

        @Override
        protected String getHttpMethod() {
            return "POST";
        }

        @Override
        protected Object parseJson(String aJsonString) {

            JSONObject resultobj = null;

            // An empty or null reply returns null and leaves the cookie untouched, as does a reply
            // that has no returnCode.
            if (!TextUtils.isEmpty(aJsonString)) {

                try {
                    resultobj = new JSONObject(aJsonString);

                    if (resultobj.has("returnCode")) {
                        String returnCode = resultobj.getString("returnCode");

                        if (!("00000000".equals(returnCode))) {
                            mCookie = null;
                        }
                    }
                } catch (JSONException e) {
                    // Unparsable replies clear the cookie and return null.
                    mCookie = null;
                    resultobj = null;
                }
            }

            return resultobj;
        }
    }

}
