package com.huawei.dsm.mail.contacts.pim;

import android.content.Context;

import java.util.List;

/**
 * @des a abstract class.
 */
public abstract class PreferencesFileRW {
    private String preferencesFile = "";
    private Context context;

    /**
     * Sets the contexts.
     * 
     * @param context
     *            The new contexts.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * @return Returns the contexts.
     */
    public Context getContext() {
        return context;
    }

    /**
     * @param preferencesFile
     *            The preferences file name.
     */
    public void setPreferencesFile(String preferencesFile) {
        this.preferencesFile = preferencesFile;
    }

    /**
     * @return String PreferernceFile
     */
    public String getPreferencesFile() {
        return preferencesFile;
    }

    /**
     * @param key
     *            PreferenceKey
     * @return String value
     */
    public abstract String getStringValue(String key);

    /**
     * @param key
     *            Preference Key
     * @return int value
     */
    public abstract int getIntValue(String key);

    /**
     * @param key
     *            Preference Key
     * @return List<String> value
     */
    public abstract List<String> getListValue(String key);

    /**
     * @param key
     *            Preference Key
     * @param value
     *            The new value.
     */
    public abstract void setStringValue(String key, String value);

    /**
     * @param key
     *            Preference Key
     * @param value
     *            The new value.
     */
    public abstract void setIntValue(String key, int value);

    /**
     * @param key
     *            Preference Key
     * @param value
     *            The new value.
     */
    public abstract void setListValue(String key, List<String> value);
}
