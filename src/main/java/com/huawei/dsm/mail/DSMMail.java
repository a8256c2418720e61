package com.huawei.dsm.mail;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.huawei.dsm.mail.AicoMonitor.info.AicoMonitorConstant;
import com.huawei.dsm.mail.controller.MessagingController;
import com.huawei.dsm.mail.preferences.Storage;
import com.huawei.dsm.mail.util.FusionCode;

/**
 * The application: app-wide state read by every screen (display size, language, theme and the
 * app-lock settings kept in the accounts' settings store).
 */
public class DSMMail extends Application {

    public static DSMMail app = null;

    public static boolean DEBUG = false;

    private static float density = 1.0f;

    private static int deviceWidth;

    private static int deviceHeight;

    private static String language = "";

    private static int theme = android.R.style.Theme_Light;

    private static boolean settingPassword = false;

    private static String cryptoPassword = "";

    private static boolean lockApplication = false;

    private static boolean needInputPassword = false;

    private static FontSizes fontSizes = new FontSizes();

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        density = metrics.density;
        deviceWidth = metrics.widthPixels;
        deviceHeight = metrics.heightPixels;
        AicoMonitorConstant.RESOURCE_ID = R.raw.monitor;
        AicoMonitorConstant.SCREEN_WIDTH = deviceWidth;
        AicoMonitorConstant.SCREEN_HEIGHT = deviceHeight;
        loadPrefs(Preferences.getPreferences(this));
        // An app with a password starts locked.
        lockApplication = settingPassword;
        setServicesEnabled(this, null);
        registerActivityLifecycleCallbacks(new LockWhenLeft());
    }

    /**
     * Locks the app again when the user leaves it: when the last of its screens stops after a
     * pause (needInputPassword), the next screen to resume asks for the password.
     */
    private static class LockWhenLeft implements ActivityLifecycleCallbacks {

        private int mStarted;

        public void onActivityStarted(Activity activity) {
            mStarted++;
        }

        public void onActivityStopped(Activity activity) {
            mStarted--;
            if (mStarted <= 0 && needInputPassword && settingPassword
                    && !activity.isChangingConfigurations()) {
                lockApplication = true;
            }
        }

        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        public void onActivityResumed(Activity activity) {
        }

        public void onActivityPaused(Activity activity) {
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        public void onActivityDestroyed(Activity activity) {
        }
    }

    public static void loadPrefs(Preferences prefs) {
        Storage storage = prefs.getStorage();
        DEBUG = storage.getBoolean("enableDebugLogging", false);
        language = storage.getString("language", "");
        settingPassword = storage.getBoolean("settingPassword", false);
        cryptoPassword = storage.getString("cryptoPassword", "");
        FusionCode.autoInsertGPS = storage.getBoolean("autoInsertGPS", false);
    }

    /**
     * Starts the background mail checks of the saved accounts, each at its check interval
     * (after the accounts changed, as on a restore); the checks hold no wake lock, so
     * wakeLockId is not read.
     */
    public static void setServicesEnabled(Context context, Integer wakeLockId) {
        MessagingController.getInstance(app).scheduleMailChecks(
                Preferences.getPreferences(context).getAccounts());
    }

    public static float getDensity() {
        return density;
    }

    public static int getDeviceWidth() {
        return deviceWidth;
    }

    public static int getDeviceHeight() {
        return deviceHeight;
    }

    public static String getK9Language() {
        return language;
    }

    public static int getK9Theme() {
        return theme;
    }

    public static FontSizes getFontSizes() {
        return fontSizes;
    }

    public static Context getResourceContext() {
        return app;
    }

    public static boolean isSettingPassword() {
        return settingPassword;
    }

    public static String getCryptoPassword() {
        return cryptoPassword;
    }

    public static boolean isLockApplication() {
        return lockApplication;
    }

    public static void setLockApplication(boolean lock) {
        lockApplication = lock;
    }

    public static void setNeedInputPassword(boolean need) {
        needInputPassword = need;
    }
}
