package com.huawei.dsm.mail;

import android.content.Context;

import com.huawei.dsm.mail.mail.Flag;

import java.util.UUID;

/**
 * A search over the local messages of all accounts, shown like an account: the integrated
 * inbox (the inboxes of all accounts) when it integrates, else all their folders.
 */
public class SearchAccount implements BaseAccount, SearchSpecification {

    private final String mUuid = UUID.randomUUID().toString();

    private final boolean mIntegrate;

    private final Flag[] mRequiredFlags;

    private final Flag[] mForbiddenFlags;

    private String mDescription;

    private String mEmail;

    /**
     * @param context the caller's context (the search itself needs none)
     * @param integrate true to search the inboxes alone
     * @param requiredFlags the flags the messages must all have, or null
     * @param forbiddenFlags the flags the messages must not have, or null
     */
    public SearchAccount(Context context, boolean integrate, Flag[] requiredFlags,
            Flag[] forbiddenFlags) {
        mIntegrate = integrate;
        mRequiredFlags = requiredFlags;
        mForbiddenFlags = forbiddenFlags;
    }

    public String getUuid() {
        return mUuid;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    /**
     * No text: every message of the folders searched.
     */
    public String getQuery() {
        return "";
    }

    public Flag[] getRequiredFlags() {
        return mRequiredFlags;
    }

    public Flag[] getForbiddenFlags() {
        return mForbiddenFlags;
    }

    /**
     * Null: all accounts.
     */
    public String[] getAccountUuids() {
        return null;
    }

    /**
     * Null: all folders (only the inboxes when it integrates).
     */
    public String[] getFolderNames() {
        return null;
    }

    public boolean isIntegrate() {
        return mIntegrate;
    }
}
