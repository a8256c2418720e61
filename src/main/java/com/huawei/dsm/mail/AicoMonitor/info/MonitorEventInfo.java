/*
 * Collects monitoring events in memory as a JSON array in which each entry holds a numeric event
 * id, a local timestamp and, for recognised ids, a fixed text value. Callers normally reach one
 * shared instance through getInstance, append to it with addEventInfo and read the accumulated
 * array back with getEventInfo. Appending only happens while MonitorControlor.SWITC_FLAG is true.
 * destoryEventInfoObject drops the shared reference, so the next getInstance call builds a new
 * instance whose array starts empty.
 */
package com.huawei.dsm.mail.AicoMonitor.info;

import android.util.Log;

import com.huawei.dsm.mail.AicoMonitor.MonitorControlor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MonitorEventInfo {
    private static final String TAG = "Monitor";
    /**
     * Lazily created shared instance returned by getInstance; it is set back to null by
     * destoryEventInfoObject.
     */
    private static MonitorEventInfo mEventInfo = null;
    /**
     * Accumulates one JSONObject per accepted addEventInfo call, in call order; nothing in this
     * class removes entries, so only a new instance gives an empty array.
     */
    private JSONArray eventArray = null;
    
    /**
     * Public, so code may build separate instances that getInstance does not share; each one
     * starts with its own empty array.
     */
    public MonitorEventInfo() {
        eventArray = new JSONArray();
    }
    
    /**
     * Synchronized so that two threads calling at the same time cannot both see null and create
     * two different shared instances.
     */
    public static synchronized MonitorEventInfo getInstance() {
        if (null == mEventInfo) {
            mEventInfo = new MonitorEventInfo();
        }
        return mEventInfo;
    }
    
    /**
     * Does nothing when the monitor switch is off or eventId is null. eventId must be a decimal
     * number: a value such as "abc" makes Long.parseLong throw NumberFormatException, which is not
     * a JSONException, so it is not caught here and reaches the caller. An id that matches none of
     * the branches below is still appended, just without an event_value field.
     */
    public void addEventInfo(String eventId) {
        if (MonitorControlor.SWITC_FLAG) {
            if ((null != eventId) && (null != eventArray)) {
                JSONObject jsonObject = new JSONObject();
                try {
                    // The ids compared below are twelve digits long, which is beyond int range, so
                    // they are parsed as long and stored as a JSON number rather than a string.
                    jsonObject.put("event_id", Long.parseLong(eventId));
                    // The timestamp is taken when the event is added, not when the array is later
                    // read.
                    jsonObject.put("local_event_ts", MonitorBaseInfo.getLocalTime());
                    // Each recognised id writes the same fixed text to the log and to event_value.
                    // Matching uses exact string equality, so the string must equal the id
                    // character for character.
                    if (eventId.equals("100410011001")) {
                        Log.i(TAG, "eventId === " + eventId + ";" + "\u6210\u529f\u6dfb\u52a0\u8d26\u6237");
                        jsonObject.put("event_value", "\u6210\u529f\u6dfb\u52a0\u8d26\u6237");
                    } else if (eventId.equals("100410011002")) {
                        Log.i(TAG, "eventId === " + eventId + ";" + "\u63a5\u6536\u65b0\u90ae\u4ef6");
                        jsonObject.put("event_value", "\u63a5\u6536\u65b0\u90ae\u4ef6");
                    } else if (eventId.equals("100410011003")) {
                        Log.i(TAG, "eventId === " + eventId + ";" + "\u6210\u529f\u53d1\u9001\u90ae\u4ef6");
                        jsonObject.put("event_value", "\u6210\u529f\u53d1\u9001\u90ae\u4ef6");
                    } else if (eventId.equals("100410011004")) {
                        Log.i(TAG, "eventId === " + eventId + ";" + "\u67e5\u770b\u90ae\u4ef6");
                        jsonObject.put("event_value", "\u67e5\u770b\u90ae\u4ef6");
                    } else if (eventId.equals("100410011005")) {
                        Log.i(TAG, "eventId === " + eventId + ";" + "\u6210\u529f\u5220\u9664\u90ae\u4ef6");
                        jsonObject.put("event_value", "\u6210\u529f\u5220\u9664\u90ae\u4ef6");
                    } else if (eventId.equals("100410011006")) {
                        Log.i(TAG, "eventId === " + eventId + ";" + "\u6210\u529f\u6807\u661f\u90ae\u4ef6");
                        jsonObject.put("event_value", "\u6210\u529f\u6807\u661f\u90ae\u4ef6");
                    } else if (eventId.equals("100410011007")) {
                        Log.i(TAG, "eventId === " + eventId + ";" + "\u6210\u529f\u641c\u7d22\u90ae\u4ef6");
                        jsonObject.put("event_value", "\u6210\u529f\u641c\u7d22\u90ae\u4ef6");
                    } else if (eventId.equals("100410011008")) {
                        Log.i(TAG, "eventId === " + eventId + ";" + "\u6210\u529f\u5206\u4eab\u90ae\u4ef6");
                        jsonObject.put("event_value", "\u6210\u529f\u5206\u4eab\u90ae\u4ef6");
                    } else if (eventId.equals("100410011009")) {
                        Log.i(TAG, "eventId === " + eventId + ";" + "\u6210\u529f\u6807\u8bb0\u4e3a\u5df2\u8bfb");
                        jsonObject.put("event_value", "\u6210\u529f\u6807\u8bb0\u4e3a\u5df2\u8bfb");
                    } else if (eventId.equals("100410011010")) {
                        Log.i(TAG, "eventId === " + eventId + ";" + "\u6210\u529f\u5f52\u6863\u90ae\u4ef6");
                        jsonObject.put("event_value", "\u6210\u529f\u5f52\u6863\u90ae\u4ef6");
                    } else if (eventId.equals("100410011011")) {
                        Log.i(TAG, "eventId === " + eventId + ";" + "\u6210\u529f\u6807\u8bb0\u4e3a\u5783\u573e\u90ae\u4ef6");
                        jsonObject.put("event_value", "\u6210\u529f\u6807\u8bb0\u4e3a\u5783\u573e\u90ae\u4ef6");
                    } else if (eventId.equals("100410011012")) {
                        Log.i(TAG, "eventId === " + eventId + ";" + "\u6210\u529f\u79fb\u52a8\u90ae\u4ef6");
                        jsonObject.put("event_value", "\u6210\u529f\u79fb\u52a8\u90ae\u4ef6");
                    } else if (eventId.equals("100410011013")) {
                        Log.i(TAG, "eventId === " + eventId + ";" + "\u6210\u529f\u62f7\u8d1d\u90ae\u4ef6");
                        jsonObject.put("event_value", "\u6210\u529f\u62f7\u8d1d\u90ae\u4ef6");
                    } else if (eventId.equals("100410021001")) {
                        Log.i(TAG, "eventId === " + eventId + ";" + "\u6210\u529f\u65b0\u5efa\u8054\u7cfb\u4eba");
                        jsonObject.put("event_value", "\u6210\u529f\u65b0\u5efa\u8054\u7cfb\u4eba");
                    } else if (eventId.equals("100410021002")) {
                        Log.i(TAG, "eventId === " + eventId + ";" + "\u6210\u529f\u540c\u6b65\u8054\u7cfb\u4eba");
                        jsonObject.put("event_value", "\u6210\u529f\u540c\u6b65\u8054\u7cfb\u4eba");
                    } else if (eventId.equals("100410021003")) {
                        Log.i(TAG, "eventId === " + eventId + ";" + "\u6210\u529f\u65b0\u5efa\u7fa4\u7ec4");
                        jsonObject.put("event_value", "\u6210\u529f\u65b0\u5efa\u7fa4\u7ec4");
                    } else if (eventId.equals("100410021004")) {
                        Log.i(TAG, "eventId === " + eventId + ";" + "\u6210\u529f\u5220\u9664\u8054\u7cfb\u4eba");
                        jsonObject.put("event_value", "\u6210\u529f\u5220\u9664\u8054\u7cfb\u4eba");
                    } else if (eventId.equals("100410021005")) {
                        Log.i(TAG, "eventId === " + eventId + ";" + "\u6210\u529f\u52a0\u5165\u9ed1\u540d\u5355");
                        jsonObject.put("event_value", "\u6210\u529f\u52a0\u5165\u9ed1\u540d\u5355");
                    } else if (eventId.equals("100410021006")) {
                        Log.i(TAG, "eventId === " + eventId + ";" + "\u6210\u529f\u79fb\u51fa\u9ed1\u540d\u5355");
                        jsonObject.put("event_value", "\u6210\u529f\u79fb\u51fa\u9ed1\u540d\u5355");
                    } else if (eventId.equals("100410031001")) {
                        Log.i(TAG, "eventId === " + eventId + ";" + "\u6210\u529f\u5907\u4efd\u6062\u590d");
                        jsonObject.put("event_value", "\u6210\u529f\u5907\u4efd\u6062\u590d");
                    } else if (eventId.equals("100410031002")) {
                        Log.i(TAG, "eventId === " + eventId + ";" + "\u6210\u529f\u9080\u8bf7\u670b\u53cb");
                        jsonObject.put("event_value", "\u6210\u529f\u9080\u8bf7\u670b\u53cb");
                    } else if (eventId.equals("100410031003")) {
                        Log.i(TAG, "eventId === " + eventId + ";" + "\u6210\u529f\u544a\u8bc9\u670b\u53cb");
                        jsonObject.put("event_value", "\u6210\u529f\u544a\u8bc9\u670b\u53cb");
                    } else if (eventId.equals("100410041001")) {
                        Log.i(TAG, "eventId === " + eventId + ";" + "\u8bbf\u95ee\u9996\u9875\u7528\u6237");
                        jsonObject.put("event_value", "\u8bbf\u95ee\u9996\u9875\u7528\u6237");
                    } else if (eventId.equals("100410041002")) {
                        Log.i(TAG, "eventId === " + eventId + ";" + "\u9996\u9875\u8df3\u51fa\u7528\u6237");
                        jsonObject.put("event_value", "\u9996\u9875\u8df3\u51fa\u7528\u6237");
                    } else if (eventId.equals("100410041003")) {
                        Log.i(TAG, "eventId === " + eventId + ";" + "\u8bbf\u95ee\u5168\u5c40\u6536\u4ef6\u7bb1");
                        jsonObject.put("event_value", "\u8bbf\u95ee\u5168\u5c40\u6536\u4ef6\u7bb1");
                    } else if (eventId.equals("100410041004")) {
                        Log.i(TAG, "eventId === " + eventId + ";" + "\u8bbf\u95ee\u6240\u6709\u90ae\u4ef6");
                        jsonObject.put("event_value", "\u8bbf\u95ee\u6240\u6709\u90ae\u4ef6");
                    } else if (eventId.equals("100410041005")) {
                        Log.i(TAG, "eventId === " + eventId + ";" + "\u8bbf\u95ee\u661f\u6807\u90ae\u4ef6");
                        jsonObject.put("event_value", "\u8bbf\u95ee\u661f\u6807\u90ae\u4ef6");
                    } else if (eventId.equals("100410041006")) {
                        Log.i(TAG, "eventId === " + eventId + ";" + "\u8bbf\u95ee\u9ad8\u7ea7\u670d\u52a1");
                        jsonObject.put("event_value", "\u8bbf\u95ee\u9ad8\u7ea7\u670d\u52a1");
                    } else if (eventId.equals("100410041007")) {
                        Log.i(TAG, "eventId === " + eventId + ";" + "\u8bbf\u95ee\u65b0\u90ae\u4ef6\u9875");
                        jsonObject.put("event_value", "\u8bbf\u95ee\u65b0\u90ae\u4ef6\u9875");
                    } else if (eventId.equals("100410041008")) {
                        Log.i(TAG, "eventId === " + eventId + ";" + "\u8bbf\u95ee\u6536\u4ef6\u7bb1");
                        jsonObject.put("event_value", "\u8bbf\u95ee\u6536\u4ef6\u7bb1");
                    } else if (eventId.equals("100410041009")) {
                        Log.i(TAG, "eventId === " + eventId + ";" + "\u8bbf\u95ee\u53d1\u4ef6\u7bb1");
                        jsonObject.put("event_value", "\u8bbf\u95ee\u53d1\u4ef6\u7bb1");
                    } else if (eventId.equals("100410041010")) {
                        Log.i(TAG, "eventId === " + eventId + ";" + "\u8bbf\u95ee\u5783\u573e\u7bb1");
                        jsonObject.put("event_value", "\u8bbf\u95ee\u5783\u573e\u7bb1");
                    } else if (eventId.equals("100410041011")) {
                        Log.i(TAG, "eventId === " + eventId + ";" + "\u8bbf\u95ee\u5783\u573e\u90ae\u4ef6");
                        jsonObject.put("event_value", "\u8bbf\u95ee\u5783\u573e\u90ae\u4ef6");
                    } else if (eventId.equals("100410041012")) {
                        Log.i(TAG, "eventId === " + eventId + ";" + "\u8bbf\u95ee\u5df2\u53d1\u9001");
                        jsonObject.put("event_value", "\u8bbf\u95ee\u5df2\u53d1\u9001");
                    } else if (eventId.equals("100410041013")) {
                        Log.i(TAG, "eventId === " + eventId + ";" + "\u8bbf\u95ee\u8349\u7a3f\u7bb1");
                        jsonObject.put("event_value", "\u8bbf\u95ee\u8349\u7a3f\u7bb1");
                    }
                   
                    // This runs only if every put above succeeded; a JSONException jumps to the
                    // catch, so a half-built entry is never appended.
                    eventArray.put(jsonObject);
                } catch (JSONException e) {
                    // The exception is printed and swallowed, so the caller gets no signal that
                    // the event was dropped.
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Returns the field itself rather than a copy, so entries added afterwards show up in what the
     * caller holds, and changes the caller makes alter this instance's data.
     */
    public JSONArray getEventInfo() {
        return eventArray;
    }

    
    /**
     * Clears only the static reference. Any caller still holding the old instance or its array can
     * keep using them, while the next getInstance call creates a new instance with an empty array.
     */
    public void destoryEventInfoObject() {
        if (null != mEventInfo) {
            mEventInfo = null;
        }
    }
}
