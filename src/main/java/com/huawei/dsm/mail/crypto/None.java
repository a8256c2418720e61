/*
 * Answers every provider query with a fixed value: false for detecting, encrypting, decrypting and
 * picking keys, null for key lookups, and true for test and isAvailable, so no screen is ever
 * started.
 */
package com.huawei.dsm.mail.crypto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.huawei.dsm.mail.mail.Message;

/**
 * The crypto provider of an account that uses none: it neither encrypts, decrypts nor signs, knows
 * no keys, and is always there.
 */
public class None extends CryptoProvider {

    static final String NAME = "none";

    public static None createInstance() {
        return new None();
    }

    @Override
    public boolean isEncrypted(Message message) {
        return false;
    }

    @Override
    public boolean isSigned(Message message) {
        return false;
    }

    @Override
    public boolean decrypt(Activity activity, String data, PgpData pgpData) {
        // False tells the caller no decrypt screen was opened, so no result will reach
        // onActivityResult.
        return false;
    }

    @Override
    public boolean encrypt(Activity activity, String data, PgpData pgpData) {
        return false;
    }

    @Override
    public boolean test(Context context) {
        return true;
    }

    @Override
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data,
            PgpData pgpData) {
        // No screen is ever started here, so no result is claimed.
        return false;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public boolean isAvailable(Context context) {
        return true;
    }

    @Override
    public long[] getSecretKeyIdsFromEmail(Context context, String emailAddress) {
        // Null, not an empty array: a caller must check for null before using the ids.
        return null;
    }

    @Override
    public String getUserId(Context context, long keyId) {
        return null;
    }

    @Override
    public boolean selectSecretKey(Activity activity, PgpData pgpData) {
        return false;
    }

    @Override
    public boolean selectEncryptionKeys(Activity activity, String emails, PgpData data) {
        // False: no key picker is opened, and data is left unchanged.
        return false;
    }

    @Override
    public boolean hasPublicKeyForEmail(Context context, String emailAddress) {
        return false;
    }
}
