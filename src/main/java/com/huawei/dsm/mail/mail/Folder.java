package com.huawei.dsm.mail.mail;

import com.huawei.dsm.mail.Account;
import com.huawei.dsm.mail.controller.MessageRetrievalListener;

/**
 * A folder of an account's store, local or on a server. Open it before use and close it after.
 */
public abstract class Folder {

    public enum OpenMode {
        READ_WRITE, READ_ONLY
    }

    protected final Account mAccount;

    protected Folder(Account account) {
        mAccount = account;
    }

    public Account getAccount() {
        return mAccount;
    }

    public abstract void open(OpenMode mode) throws MessagingException;

    public abstract void close();

    public abstract String getName();

    /**
     * The message with this uid, or null; only its uid and folder are set until it is fetched.
     */
    public abstract Message getMessage(String uid) throws MessagingException;

    /**
     * All the messages of the folder, as getMessage gives them.
     */
    public abstract Message[] getMessages(MessageRetrievalListener listener)
            throws MessagingException;

    /**
     * Loads the flags and the items of the profile into the messages of this folder.
     */
    public abstract void fetch(Message[] messages, FetchProfile fp,
            MessageRetrievalListener listener) throws MessagingException;

    public abstract void setFlags(Message[] messages, Flag[] flags, boolean value)
            throws MessagingException;

    /**
     * The flags the folder keeps for its messages.
     */
    public abstract Flag[] getPermanentFlags();
}
