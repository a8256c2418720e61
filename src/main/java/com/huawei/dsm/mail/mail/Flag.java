package com.huawei.dsm.mail.mail;

/**
 * The flags a message can carry. SEEN, ANSWERED and DELETED are kept by IMAP servers too;
 * X_DOWNLOADED_FULL marks a local message whose parts, attachments included, are all stored.
 */
public enum Flag {
    /**
     * The X_ flag belongs to this app, not to the servers.
     */
    DELETED, SEEN, ANSWERED, X_DOWNLOADED_FULL
}
