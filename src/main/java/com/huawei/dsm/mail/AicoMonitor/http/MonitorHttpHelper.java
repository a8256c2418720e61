package com.huawei.dsm.mail.AicoMonitor.http;

import com.huawei.dsm.mail.AicoMonitor.MonitorControlor;
import com.huawei.dsm.mail.AicoMonitor.info.AicoMonitorConstant;
import com.huawei.dsm.mail.AicoMonitor.info.ResultInfo;
import com.huawei.dsm.mail.http.AbstractJsonHttpHelper;
import com.huawei.dsm.mail.http.IHttpWarper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts one monitor record (1 install, 2 login, 3 logout) to its upload URL.
 */
public class MonitorHttpHelper extends AbstractJsonHttpHelper {

    private static final String[] URLS = { null, AicoMonitorConstant.NOTEPAD_MONITOR_DEVICE_ACTIVE_URL,
            AicoMonitorConstant.NOTEPAD_MONITOR_LOGIN_URL, AicoMonitorConstant.NOTEPAD_MONITOR_LOGOUT_URL };

    private final byte[] mBody;

    private final int mType;

    public MonitorHttpHelper(byte[] body, int type) {
        mBody = body;
        mType = type;
    }

    /**
     * Sends the record and reports the outcome to the listener, once, whatever happens; a record
     * that is missing counts as failed.
     */
    public void sendHttpRequest(MonitorControlor.CallBackListener listener) {
        Object result = mBody == null ? null : sendHttpRequest(URLS[mType]);
        listener.callBack(result instanceof ResultInfo
                && AicoMonitorConstant.REQUEST_SUCCESS_CODE.equals(((ResultInfo) result).resultCode));
    }

    @Override
    protected IHttpWarper getHttpWarper() {
        return getDefaultWarper("POST");
    }

    @Override
    protected byte[] getOutputData() {
        return mBody;
    }

    @Override
    protected Object parseJson(String json) {
        try {
            JSONObject reply = new JSONObject(json);
            ResultInfo info = new ResultInfo();
            info.resultCode = reply.optString("resultCode");
            info.resultDesc = reply.optString("resultDesc");
            return info;
        } catch (JSONException e) {
            return null;
        }
    }
}
