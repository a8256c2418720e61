/*
 * Builds usage-monitoring records on a background thread and uploads them through
 * MonitorHttpHelper, storing JSON through MonitorDataOpenHelper. A login type only stores fresh
 * login data. A logout type makes sure login data exists, merges new logout info into the stored
 * user record with compare, saves it and calls sendData2Server, which issues two or three
 * requests. The shared callBackListener counts their answers in the static listMonitorRequestSize
 * list, and at the expected count it resets stored state; on the first round it also records
 * activation in shared preferences.
 */
package com.huawei.dsm.mail.AicoMonitor;

import android.content.Context;

import com.huawei.dsm.mail.AicoMonitor.data.MonitorDataOpenHelper;
import com.huawei.dsm.mail.AicoMonitor.http.MonitorHttpHelper;
import com.huawei.dsm.mail.AicoMonitor.info.ActionEvent;
import com.huawei.dsm.mail.AicoMonitor.info.AicoMonitorConstant;
import com.huawei.dsm.mail.AicoMonitor.info.MonitorBaseInfo;
import com.huawei.dsm.mail.AicoMonitor.info.MonitorEventInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class for generate and send info to server.
 */
public class MonitorControlor extends Thread {
    /**
     * Enables generating monitor data when the thread runs.
     */
    public static boolean SWITC_FLAG = true;

    /**
     * Counts finished monitor requests; cleared once all sent requests have answered.
     */
    public static List<Boolean> listMonitorRequestSize = new ArrayList<Boolean>();

    /**
     * When null, sendData2Server skips the activation request and the callback takes the
     * two-request branch, so the counts stay in step.
     */
    private Context          mContext;

    /**
     * One of the ActionEvent request codes; only the login and logout codes lead to any work in
     * generateMonitorData.
     */
    public int               monitorType;

    /**
     * The constructor interface.
     */
    public MonitorControlor(Context context, int type) {
        mContext = context;
        monitorType = type;
    }

    /**
     * Use SWITCH & CASE to generate different info.
     */
    public void generateMonitorData() {
        switch (monitorType) {
            case ActionEvent.USER_LOGIN_REQUEST:
                generateLoginData();
                break;
            case ActionEvent.USER_LOGOUT_REQUEST:
                // Generate login data first when none is stored, so the login request sent below
                // has a record.
                if (null == MonitorDataOpenHelper.getMonitorData(ActionEvent.USER_LOGIN_REQUEST)) {
                    generateLoginData();
                }
                JSONObject jObjNew = MonitorBaseInfo.getMonitorInfo(monitorType, mContext);
                JSONObject jObjLocal = MonitorDataOpenHelper
                        .getMonitorJsonObject(AicoMonitorConstant.USER_MONITOR_INFO);
                // Fields from the new logout info overwrite or extend the stored user record
                // before it is saved.
                JSONObject merged = compare(jObjNew, jObjLocal);
                MonitorDataOpenHelper.saveMonitorData(merged);
                sendData2Server(callBackListener);
                break;
            default:
                break;
        }
    }

    /**
     * Generate login info and save data.
     */
    private synchronized void generateLoginData() {
        JSONObject jObjNew = MonitorBaseInfo.getMonitorInfo(
                ActionEvent.USER_LOGIN_REQUEST, mContext);
        MonitorDataOpenHelper.saveMonitorData(jObjNew);
    }

    /**
     * Send all data to server.
     */
    public void sendData2Server(CallBackListener calllistener) {
        // The activation request goes out only while the MONITOR_ACTIVE preference is still false,
        // so the callback expects three answers then and two afterwards.
        if (mContext != null
                && !mContext
                        .getSharedPreferences(AicoMonitorConstant.SHARE_MONITOR, Context.MODE_PRIVATE)
                        .getBoolean(AicoMonitorConstant.MONITOR_ACTIVE, false)) {
            new MonitorHttpHelper(
                    MonitorDataOpenHelper.getMonitorData(ActionEvent.USER_ACTIVE_REQUEST),
                    ActionEvent.USER_ACTIVE_REQUEST)
                    .sendHttpRequest(calllistener);
        }
        new MonitorHttpHelper(
                MonitorDataOpenHelper.getMonitorData(ActionEvent.USER_LOGIN_REQUEST),
                ActionEvent.USER_LOGIN_REQUEST).sendHttpRequest(calllistener);
        new MonitorHttpHelper(
                MonitorDataOpenHelper.getMonitorData(ActionEvent.USER_LOGOUT_REQUEST),
                ActionEvent.USER_LOGOUT_REQUEST).sendHttpRequest(calllistener);
    }

    /**
     * Work in thread.
     */
    @Override
    public void run() {
        // When the flag is false the thread ends without generating or sending anything.
        if (SWITC_FLAG) {
            generateMonitorData();
        }
    }

    /**
     * Created per instance, but it updates the static counter shared by every MonitorControlor
     * thread.
     */
    CallBackListener callBackListener = new CallBackListener() {

        /**
         * This is called  back by MonitorHttpHelper.
         */
        @Override
        public void callBack(boolean isSuccess) {
            // Every answer adds an entry whatever isSuccess says, so failed requests also count
            // toward the reset.
            listMonitorRequestSize.add(true);
            if (mContext != null
                    && !mContext
                            .getSharedPreferences(AicoMonitorConstant.SHARE_MONITOR, Context.MODE_PRIVATE)
                            .getBoolean(AicoMonitorConstant.MONITOR_ACTIVE, false)) {
                /**
                 * Not yet activated: device, login and logout requests were sent.
                 */
                if (listMonitorRequestSize.size() == 3) {
                    // Third answer before activation: reset the round, then set MONITOR_ACTIVE so
                    // later rounds expect only two answers.
                    initMonitor();
                    mContext.getSharedPreferences(AicoMonitorConstant.SHARE_MONITOR, Context.MODE_PRIVATE)
                            .edit()
                            .putBoolean(AicoMonitorConstant.MONITOR_ACTIVE, true)
                            .commit();
                }
            } else {
                /**
                 * Already activated: only login and logout requests were sent.
                 */
                if (listMonitorRequestSize.size() == 2) {
                    initMonitor();
                }
            }
        }

        private void initMonitor() {
            // Clearing the counter starts the next round at zero; the event-info singleton is
            // discarded and the stored USER_ACTIVE_INFO object is read back and saved again.
            listMonitorRequestSize.clear();
            MonitorEventInfo.getInstance().destoryEventInfoObject();
            JSONObject activeInfo = MonitorDataOpenHelper
                    .getMonitorJsonObject(AicoMonitorConstant.USER_ACTIVE_INFO);
            MonitorDataOpenHelper.saveMonitorData(activeInfo);
        }

    };

    /**
     * Compare different info between two JSONObject.
     */
    public JSONObject compare(JSONObject objNew, JSONObject objLocal) {
        // Walks only the new object's keys: a value that is missing or unequal in objLocal is
        // replaced by objNew's value as a string, and keys found only in objLocal survive.
        // Example: new {a:"1", b:"2"} with local {a:"0", c:"9"} gives {a:"1", c:"9", b:"2"}.
        Iterator<String> iterator = objNew.keys();
        if (null != objLocal) {
            while (iterator.hasNext()) {
                String key = iterator.next();
                try {
                    if (objLocal.has(key)) {
                        if (!objLocal.get(key).equals(objNew.get(key))) {
                            objLocal.put(key, objNew.getString(key));
                        }
                    } else {
                        objLocal.put(key, objNew.getString(key));
                    }
                } catch (JSONException e) {
                    // A failing key is printed and skipped; the loop goes on with the remaining
                    // keys.
                    e.printStackTrace();
                }
            }
            // objLocal itself is modified and returned; with no local record, objNew is returned
            // untouched.
            return objLocal;
        } else {
            return objNew;
        }
    }

    public interface CallBackListener {
        public void callBack(boolean isSuccess);
    }
}
