/*
 * Provides app-wide helpers on the DSMMail.app context: a short toast, and an int UI state and
 * language choice kept in the "setting" preferences file, which getLocale turns into a Locale.
 * Each read or write opens a new PreferencesFileRWImpl on that file, so values carry between calls
 * only through the stored file.
 */
package com.huawei.dsm.mail.contacts.pim;

import android.content.res.Resources;
import android.widget.Toast;

import com.huawei.dsm.mail.DSMMail;

import java.util.Locale;

public class DsmUtil {

    /**
     * Preference key for the language choice, one of the TYPE_ constants.
     */
    private static final String LANGUAGE = "language";

    /**
     * Preference key for the UI state saved by saveState as a button index.
     */
    private static final String UISTATE = "uistate";

    public static final int TYPE_BYSYSTEM = 0;

    public static final int TYPE_ENGLISH = 1;

    public static final int TYPE_CHINESE = 2;

    private DsmUtil() {
    }

    @SuppressWarnings("javadoc")
    public static void makeToast(int aTextId) {
        // Needs DSMMail.app set before the call, since the toast is made on the application
        // context.
        Toast.makeText(DSMMail.app, aTextId, Toast.LENGTH_SHORT).show();
    }

    @SuppressWarnings("javadoc")
    public static void saveState(int aButtonIndex) {
        PreferencesFileRWImpl preffRWImplRaw = new PreferencesFileRWImpl("setting",
                DSMMail.app.getApplicationContext());
        preffRWImplRaw.setIntValue(UISTATE, aButtonIndex);
    }

    @SuppressWarnings("javadoc")
    public static int getState() {
        PreferencesFileRWImpl prefReader = new PreferencesFileRWImpl("setting", DSMMail.app.getApplicationContext());
        return prefReader.getIntValue(UISTATE);
    }

    @SuppressWarnings("javadoc")
    public static void saveLanguage(int aLanguageType) {
        PreferencesFileRWImpl prefReader = new PreferencesFileRWImpl("setting", DSMMail.app.getApplicationContext());
        prefReader.setIntValue(LANGUAGE, aLanguageType);
    }

    @SuppressWarnings("javadoc")
    public static int getLanguage() {
        PreferencesFileRWImpl prefReader = new PreferencesFileRWImpl("setting", DSMMail.app.getApplicationContext());
        return prefReader.getIntValue(LANGUAGE);
    }

    /**
     * Get the app's Locale according to the setting infomation
     * 
     * @return
     */
    public static Locale getLocale() {
        Locale locale;
        // Uses the value written by saveLanguage; TYPE_BYSYSTEM and any other unmatched value fall
        // through to the system locale.
        switch (getLanguage()) {
        case TYPE_ENGLISH:
            locale = Locale.US;
            break;
        case TYPE_CHINESE:
            locale = Locale.SIMPLIFIED_CHINESE;
            break;
        case TYPE_BYSYSTEM:
        default:
            // Takes the device-wide configuration from Resources.getSystem() rather than the app's
            // own resources.
            locale = Resources.getSystem().getConfiguration().locale;
            break;
        }
        return locale;
    }

}
