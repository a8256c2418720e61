package com.huawei.dsm.mail;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.huawei.dsm.mail.mail.MessagingException;
import com.huawei.dsm.mail.mail.Store;
import com.huawei.dsm.mail.mail.store.LocalStore;
import com.huawei.dsm.mail.preferences.Storage;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A mail account and its settings, kept in the settings store under keys prefixed with its
 * uuid. The store and transport URIs have the form scheme://user:password@host:port, the
 * scheme naming the protocol (imap, pop3, eas, smtp; "+ssl" for SSL).
 */
public class Account implements BaseAccount {

    private static final int CHECK_INTERVAL_NEVER = -1;

    private final String mUuid;

    private String mDescription;

    private String mStoreUri;

    private String mTransportUri;

    private String mInboxFolderName;

    private String mDraftsFolderName;



    private String mDefaultEasFolderName;

    private int mAutomaticCheckIntervalMinutes;

    private boolean mSecurityHold;

    private List<Identity> identities;

    Account() {
        mUuid = UUID.randomUUID().toString();
        mInboxFolderName = "INBOX";
        mDraftsFolderName = "Drafts";
        mAutomaticCheckIntervalMinutes = CHECK_INTERVAL_NEVER;
        identities = new ArrayList<Identity>();
        identities.add(new Identity());
    }

    Account(Preferences preferences, String uuid) {
        mUuid = uuid;
        Storage storage = preferences.getStorage();
        mDescription = storage.getString(uuid + ".description", null);
        mStoreUri = storage.getString(uuid + ".storeUri", null);
        mTransportUri = storage.getString(uuid + ".transportUri", null);
        mInboxFolderName = storage.getString(uuid + ".inboxFolderName", "INBOX");
        mDraftsFolderName = storage.getString(uuid + ".draftsFolderName", "Drafts");
        mDefaultEasFolderName = storage.getString(uuid + ".defaultEasFolderName", null);
        mAutomaticCheckIntervalMinutes = storage.getInt(uuid + ".automaticCheckIntervalMinutes",
                CHECK_INTERVAL_NEVER);
        mSecurityHold = storage.getBoolean(uuid + ".securityHold", false);
        identities = new ArrayList<Identity>();
        for (int i = 0; storage.getString(uuid + ".email." + i, null) != null; i++) {
            Identity identity = new Identity();
            identity.setName(storage.getString(uuid + ".name." + i, null));
            identity.setEmail(storage.getString(uuid + ".email." + i, null));
            identities.add(identity);
        }
        if (identities.isEmpty()) {
            identities.add(new Identity());
        }
    }

    /**
     * Writes the settings and, for a new account, adds its uuid to the list of accounts.
     */
    public synchronized void save(Preferences preferences) {
        SharedPreferences.Editor editor = preferences.getStorage().edit();
        List<String> uuids = preferences.getAccountUuids();
        if (!uuids.contains(mUuid)) {
            uuids.add(mUuid);
            editor.putString("accountUuids", TextUtils.join(",", uuids));
        }
        putString(editor, ".description", mDescription);
        putString(editor, ".storeUri", mStoreUri);
        putString(editor, ".transportUri", mTransportUri);
        putString(editor, ".inboxFolderName", mInboxFolderName);
        putString(editor, ".draftsFolderName", mDraftsFolderName);
        putString(editor, ".defaultEasFolderName", mDefaultEasFolderName);
        putString(editor, ".automaticCheckIntervalMinutes",
                Integer.toString(mAutomaticCheckIntervalMinutes));
        putString(editor, ".securityHold", Boolean.toString(mSecurityHold));
        for (int i = 0; i < identities.size(); i++) {
            putString(editor, ".name." + i, identities.get(i).getName());
            putString(editor, ".email." + i, identities.get(i).getEmail());
        }
        editor.commit();
        preferences.accountSaved(this);
    }

    private void putString(SharedPreferences.Editor editor, String key, String value) {
        if (value == null) {
            editor.remove(mUuid + key);
        } else {
            editor.putString(mUuid + key, value);
        }
    }

    public String getUuid() {
        return mUuid;
    }

    public synchronized String getDescription() {
        return mDescription;
    }

    public synchronized void setDescription(String description) {
        mDescription = description;
    }

    public synchronized String getEmail() {
        return identities.get(0).getEmail();
    }

    public synchronized void setEmail(String email) {
        identities.get(0).setEmail(email);
    }

    public synchronized Identity getIdentity(int i) {
        return identities.get(i);
    }

    public synchronized String getStoreUri() {
        return mStoreUri;
    }

    public synchronized void setStoreUri(String storeUri) {
        mStoreUri = storeUri;
    }

    public synchronized String getTransportUri() {
        return mTransportUri;
    }

    public synchronized void setTransportUri(String transportUri) {
        mTransportUri = transportUri;
    }

    public synchronized String getInboxFolderName() {
        return mInboxFolderName;
    }

    public synchronized String getDraftsFolderName() {
        return mDraftsFolderName;
    }

    public synchronized void setDefaultEasFolderName(String name) {
        mDefaultEasFolderName = name;
        // an Exchange account's mail is all in this one folder, which the screens show as its inbox
        mInboxFolderName = name;
    }

    /**
     * The name of the local folder an Exchange account keeps its mail in.
     */
    public synchronized String getFolderName() {
        return mDefaultEasFolderName;
    }

    public synchronized int getSyncInterval() {
        return mAutomaticCheckIntervalMinutes;
    }

    /**
     * @param minutes the time between mail checks, -1 for none, -2 for push (Exchange)
     */
    public synchronized void setSyncInterval(int minutes) {
        mAutomaticCheckIntervalMinutes = minutes;
    }

    public synchronized void setSecurityHold(boolean securityHold) {
        mSecurityHold = securityHold;
    }

    public LocalStore getLocalStore() throws MessagingException {
        return Store.getLocalInstance(this);
    }

    public Store getRemoteStore() throws MessagingException {
        return Store.getRemoteInstance(this);
    }

    @Override
    public String toString() {
        return mDescription;
    }
}
