package com.huawei.dsm.mail.mail;

/**
 * A failure of a store, a folder or a message: a server that can't be reached or refuses the
 * login, a message that can't be read or written.
 */
public class MessagingException extends Exception {

    private static final long serialVersionUID = 1L;

    public MessagingException(String message) {
        super(message);
    }

    public MessagingException(String message, Throwable cause) {
        super(message, cause);
    }
}
