package com.huawei.dsm.mail.mail;

/**
 * A failure of a store, a folder or a message: a server that can't be reached or refuses the
 * login, a message that can't be read or written.
 */
public class MessagingException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * A failure given by number: 1, no network connection.
     */
    public MessagingException(int exceptionType) {
        // Only 1 has a text of its own. Any other number reads "Error n"; 3 gives "Error 3".
        super(exceptionType == 1 ? "No network connection" : "Error " + exceptionType);
    }

    public MessagingException(String message) {
        super(message);
    }

    public MessagingException(String message, Throwable cause) {
        super(message, cause);
    }
}
