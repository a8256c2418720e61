package com.huawei.dsm.mail.account.login;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The form in which a password leaves the device: its SHA-256 digest as 64 lower-case hex
 * digits. The account servers keep only this digest.
 */
public class DSMDigest {

    /**
     * For the UP server's login and registration requests.
     */
    public static String encryptLogin(String aPassword) {
        return encrypt(aPassword);
    }

    /**
     * For the DSMMessage (TPF) server's requests; null stays null.
     */
    public static String encrypt(String aPassword) {
        if (aPassword == null) {
            return null;
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(aPassword.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
