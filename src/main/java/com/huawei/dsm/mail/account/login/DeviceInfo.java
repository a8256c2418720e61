package com.huawei.dsm.mail.account.login;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device details sent to the account servers.
 */
public class DeviceInfo {

    /**
     * @return the phone's IMEI, or "000000" when it has none
     */
    public static String getImei(Context aContext) {
        TelephonyManager tm = (TelephonyManager) aContext.getSystemService(Context.TELEPHONY_SERVICE);
        String imei;
        // getDeviceId() needs the phone-state permission; without it a SecurityException is
        // thrown, and that case is treated like a device with no IMEI.
        try {
            imei = tm.getDeviceId();
        } catch (SecurityException e) {
            imei = null;
        }
        // Null and empty both become "000000", so the login request always carries a deviceID
        // value.
        return imei == null || imei.length() == 0 ? "000000" : imei;
    }

    /**
     * Adds the device's id, type, model and OS version, as in the login request.
     */
    public static void addDeviceInfo(JSONObject aJson, Context aContext) throws JSONException {
        aJson.put("deviceID", getImei(aContext));
        aJson.put("deviceType", "0");
        aJson.put("terminalType", Build.MODEL);
        aJson.put("osVersion", "android " + Build.VERSION.RELEASE);
    }

    private static String sDeviceId;

    /**
     * @return a stable id of this device: the Android id, or a random one kept for the run when
     *         there is none (the IMEI is closed to apps on newer systems)
     */
    public static synchronized String getDeviceId() {
        // Computed once per process under the class lock. The random fallback is new on every run,
        // so it is stable only within one run.
        if (sDeviceId == null) {
            String id = android.provider.Settings.Secure.getString(
                    com.huawei.dsm.mail.DSMMail.app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            sDeviceId = id == null || id.length() == 0 ? java.util.UUID.randomUUID().toString() : id;
        }
        return sDeviceId;
    }
}
