package com.huawei.dsm.mail.mail;

import com.huawei.dsm.mail.Account;
import com.huawei.dsm.mail.controller.MessageRetrievalListener;

import java.io.IOException;
import java.util.Date;

/**
 * A folder of an account's store, local or on a server. Open it before use and close it after.
 */
public abstract class Folder {

    public enum OpenMode {
        READ_WRITE, READ_ONLY
    }

    public enum FolderType {
        HOLDS_FOLDERS, HOLDS_MESSAGES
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

    // What follows has plain defaults that the stores override where they do more.

    public boolean isOpen() {
        return true;
    }

    public OpenMode getMode() {
        return OpenMode.READ_WRITE;
    }

    public boolean exists() {
        return true;
    }

    public boolean create(FolderType type) throws MessagingException {
        return false;
    }

    public void delete(boolean recurse) throws MessagingException {
        throw new MessagingException("Unable to delete folder " + getName());
    }

    /**
     * Deletes the messages; flagged DELETED here.
     */
    public void delete(Message[] messages, String trashFolderName) throws MessagingException {
        // The trash folder is ignored here; the messages are only flagged DELETED.
        setFlags(messages, new Flag[] { Flag.DELETED }, true);
    }

    public int getMessageCount() throws MessagingException, IOException {
        // Counts by listing every message; stores that can count more cheaply override this.
        return getMessages(null).length;
    }

    public int getUnreadMessageCount() throws MessagingException {
        int count = 0;
        Message[] messages = getMessages(null);
        // An empty profile still loads the flags, which the SEEN test below needs.
        fetch(messages, new FetchProfile(), null);
        for (Message message : messages) {
            count += message.isSet(Flag.SEEN) ? 0 : 1;
        }
        return count;
    }

    public int getFlaggedMessageCount() throws MessagingException {
        // -1 here: the base class keeps no count of flagged messages.
        return -1;
    }

    /**
     * The messages from start to end (1-based) newer than the date; here all of them.
     */
    public Message[] getMessages(int start, int end, Date earliestDate,
            MessageRetrievalListener listener) throws MessagingException, IOException {
        // Range and date are ignored and every message is returned, so callers must not rely on
        // the result being limited.
        return getMessages(listener);
    }

    public Message[] getMessages(String[] uids, MessageRetrievalListener listener)
            throws MessagingException {
        // Null uids give an empty array. An entry is null where getMessage finds no message.
        Message[] messages = new Message[uids == null ? 0 : uids.length];
        for (int i = 0; i < messages.length; i++) {
            messages[i] = getMessage(uids[i]);
        }
        return messages;
    }

    public void setFlags(Flag[] flags, boolean value) throws MessagingException {
        // Applies the flags to every message of the folder.
        setFlags(getMessages(null), flags, value);
    }

    public void appendMessages(Message[] messages) throws MessagingException {
        throw new MessagingException("Unable to append to " + getName());
    }

    public String getUidFromMessageId(Message message) throws MessagingException {
        return null;
    }

    /**
     * Moves messages to another folder of the store; here they are deleted from this one.
     */
    public void moveMessages(Message[] messages, Folder folder) throws MessagingException {
        // Nothing is copied: with the base delete, the messages are only flagged DELETED here and
        // never reach the target folder.
        delete(messages, folder.getName());
    }

    /**
     * The folder's key in its store, -1 where it has none.
     */
    public long getId() {
        return -1;
    }
}
