package com.huawei.dsm.mail;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.dsm.mail.backup.BackupRecover;
import com.huawei.dsm.mail.preferences.Storage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The saved accounts. Their uuids are listed, in order, under "accountUuids" in the settings
 * store; each account's settings are keys prefixed with its uuid.
 */
public class Preferences {

    private static Preferences preferences;

    private final Context mContext;

    private final Storage mStorage;

    private Map<String, Account> accounts = null;

    private Preferences(Context appContext) {
        mContext = appContext;
        mStorage = new Storage(appContext);
    }

    /**
     * The one instance of the running application.
     */
    public static synchronized Preferences getPreferences(Context context) {
        Context appContext = context.getApplicationContext();
        if (preferences == null || preferences.mContext != appContext) {
            preferences = new Preferences(appContext);
        }
        return preferences;
    }

    private synchronized void loadAccounts() {
        accounts = new LinkedHashMap<String, Account>();
        for (String uuid : mStorage.getString("accountUuids", "").split(",")) {
            if (uuid.length() > 0) {
                accounts.put(uuid, new Account(this, uuid));
            }
        }
    }

    /**
     * Forgets the loaded accounts, so the next call reads them again from the store.
     */
    public synchronized void clearAccounts() {
        accounts = null;
    }

    public synchronized Account[] getAccounts() {
        if (accounts == null) {
            loadAccounts();
        }
        return accounts.values().toArray(new Account[accounts.size()]);
    }

    public synchronized Account getAccount(String uuid) {
        if (accounts == null) {
            loadAccounts();
        }
        return accounts.get(uuid);
    }

    public synchronized Account newAccount() {
        return new Account();
    }

    /**
     * The account named by "defaultAccountUuid", else the first one; null when there is none.
     */
    public Account getDefaultAccount() {
        Account defaultAccount = getAccount(mStorage.getString("defaultAccountUuid", null));
        if (defaultAccount == null) {
            Account[] all = getAccounts();
            if (all.length > 0) {
                defaultAccount = all[0];
            }
        }
        return defaultAccount;
    }

    synchronized void accountSaved(Account account) {
        if (accounts != null && !accounts.containsKey(account.getUuid())) {
            accounts.put(account.getUuid(), account);
        }
        new BackupRecover(mContext).toBackup();
    }

    synchronized List<String> getAccountUuids() {
        List<String> uuids = new ArrayList<String>();
        for (String uuid : mStorage.getString("accountUuids", "").split(",")) {
            if (uuid.length() > 0) {
                uuids.add(uuid);
            }
        }
        return uuids;
    }

    public SharedPreferences getPreferences() {
        return mStorage.getPreferences();
    }

    public Storage getStorage() {
        return mStorage;
    }
}
