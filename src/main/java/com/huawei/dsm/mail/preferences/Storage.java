package com.huawei.dsm.mail.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * The app's settings store: one key-value file that holds the global settings and every
 * account's settings (keys prefixed with the account's uuid).
 */
public class Storage {

    private static final String STORAGE_NAME = "DSMMail.Main";

    private final SharedPreferences mPreferences;

    public Storage(Context context) {
        mPreferences = context.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
    }

    public SharedPreferences getPreferences() {
        return mPreferences;
    }

    public SharedPreferences.Editor edit() {
        return mPreferences.edit();
    }

    /**
     * Every value is kept as a string (a backup writes them back as strings), so numbers and
     * flags are parsed from it.
     */
    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        // A stored value that isn't a decimal integer makes parseInt throw NumberFormatException.
        return Integer.parseInt(getString(key, Integer.toString(defValue)));
    }

    public boolean getBoolean(String key, boolean defValue) {
        // Any stored string other than "true", in any case, reads as false.
        return Boolean.parseBoolean(getString(key, Boolean.toString(defValue)));
    }

    public Set<String> getStorageKeys() {
        // Holds global and account keys alike. Account keys start with the account's uuid.
        return mPreferences.getAll().keySet();
    }
}
