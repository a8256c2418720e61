/*
 * Stand-in for the outside account SDK's CryptUtil: the two helpers the app calls, an MD5 hex
 * digest and Base64, of a string's UTF-8 bytes.
 */
package com.huawei.termcloud.uniaccount.crypt;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CryptUtil {

    /** MD5 of the UTF-8 bytes, as 32 lower-case hex digits. */
    public static String getMD5HexString(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Base64 of the UTF-8 bytes, on one line. */
    public static String encodeToBase64(String text) {
        try {
            return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
