package com.huawei.dsm.mail.account.login;

/**
 * A failed update check.
 */
public class UpdateException extends Exception {
    /**
     * Only the no-argument constructor exists, so this exception carries no message or cause.
     */
    private static final long serialVersionUID = 1L;
}
