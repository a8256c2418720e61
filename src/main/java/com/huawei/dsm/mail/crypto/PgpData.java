package com.huawei.dsm.mail.crypto;

import java.io.Serializable;

/**
 * The state of one PGP operation: the key that signs, the keys that encrypt, and the message's
 * text before (decrypted) and after (encrypted) the crypto provider's work.
 */
public class PgpData implements Serializable {

    private static final long serialVersionUID = 1L;

    private long mSignatureKeyId;

    private long[] mEncryptionKeys;

    private String mDecryptedData;

    private String mEncryptedData;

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

    public String getDecryptedData() {
        return mDecryptedData;
    }

    public void setDecryptedData(String data) {
        mDecryptedData = data;
    }

    public String getEncryptedData() {
        return mEncryptedData;
    }

    public void setEncryptedData(String data) {
        mEncryptedData = data;
    }
}
