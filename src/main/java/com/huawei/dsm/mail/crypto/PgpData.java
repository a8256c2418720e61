package com.huawei.dsm.mail.crypto;

import java.io.Serializable;

/**
 * The keys of one PGP operation: the key that signs and the keys that encrypt.
 */
public class PgpData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 0 means no signing key chosen, as Apg.selectSecretKey reads it.
     */
    private long mSignatureKeyId;

    /**
     * Null until set; the array is kept and handed out as the same object, so a caller's changes
     * show here.
     */
    private long[] mEncryptionKeys;

    public long getSignatureKeyId() {
        return mSignatureKeyId;
    }

    public void setSignatureKeyId(long keyId) {
        mSignatureKeyId = keyId;
    }

    public long[] getEncryptionKeys() {
        return mEncryptionKeys;
    }

    public void setEncryptionKeys(long[] keys) {
        mEncryptionKeys = keys;
    }
}
