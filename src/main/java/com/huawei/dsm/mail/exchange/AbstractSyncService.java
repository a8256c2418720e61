package com.huawei.dsm.mail.exchange;

import android.content.Context;

import com.huawei.dsm.mail.Account;
import com.huawei.dsm.mail.DSMMail;
import com.huawei.dsm.mail.Preferences;

/**
 * A service that keeps an account's mail in line with its server: the account and the state it
 * keeps between runs (sync keys), saved with the account's settings.
 */
public abstract class AbstractSyncService {

    protected Context mContext;

    protected Account mAccount;

    /**
     * volatile because stop() sets it from another thread while a sync or ping loop reads it.
     */
    protected volatile boolean mStop = false;

    protected AbstractSyncService(Context context, Account account) {
        // The no-account constructor passes null, and the app context is used then.
        mContext = context != null ? context : DSMMail.app;
        mAccount = account;
    }

    /** Ends the service's work at the next chance. */
    public abstract void stop();

    /** Drops the request under way, so the work starts over. */
    public abstract void reset();

    /** A value kept for the account under the name, or the default. */
    protected String getState(String name, String defValue) {
        // Keys are "<account uuid>.eas.<name>", so each account keeps its own state. This needs
        // mAccount to be set.
        return Preferences.getPreferences(mContext).getStorage()
                .getString(mAccount.getUuid() + ".eas." + name, defValue);
    }

    protected void setState(String name, String value) {
        // commit() writes synchronously, so the value is stored before the next request is built.
        Preferences.getPreferences(mContext).getStorage().edit()
                .putString(mAccount.getUuid() + ".eas." + name, value).commit();
    }
}
