package com.huawei.dsm.mail.mail;

import com.huawei.dsm.mail.activity.MessageReference;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.HashSet;

/**
 * A message in a folder, known there by its uid, with its flags.
 */
public abstract class Message implements Part {

    public enum RecipientType {
        TO, CC, BCC
    }

    protected String mUid;

    protected Folder mFolder;

    /**
     * A set, so each flag is held at most once.
     */
    protected final HashSet<Flag> mFlags = new HashSet<Flag>();

    public String getUid() {
        return mUid;
    }

    public Folder getFolder() {
        return mFolder;
    }

    public boolean isSet(Flag flag) {
        return mFlags.contains(flag);
    }

    /**
     * Sets or clears a flag; stores that keep flags override this to keep it there too.
     */
    public void setFlag(Flag flag, boolean set) throws MessagingException {
        // Adding a set flag or removing an absent one changes nothing.
        if (set) {
            mFlags.add(flag);
        } else {
            mFlags.remove(flag);
        }
    }

    public void setFlags(Flag[] flags, boolean set) throws MessagingException {
        // Each flag goes through setFlag, so overrides that keep flags in a store see every one.
        for (Flag flag : flags) {
            setFlag(flag, set);
        }
    }

    /**
     * Deletes the message: here it is flagged DELETED, which a server carries out when its folder
     * closes; stores that move deleted mail to a trash folder use trashFolderName.
     */
    public void delete(String trashFolderName) throws MessagingException {
        setFlag(Flag.DELETED, true);
    }

    public abstract String getSubject();

    public abstract Address[] getFrom();

    public abstract void setFrom(Address from);

    public abstract Address[] getRecipients(RecipientType type);

    public abstract void setRecipient(RecipientType type, Address address);

    /**
     * The Date header, or null.
     */
    public abstract Date getSentDate();

    /**
     * Writes the message in MIME form.
     */
    public abstract void writeTo(OutputStream out) throws IOException, MessagingException;

    /**
     * A reference to this message (its account, folder and uid) that screens can pass on.
     */
    public MessageReference makeMessageReference() {
        MessageReference reference = new MessageReference();
        // Needs mFolder; a message without a folder throws NullPointerException here.
        reference.accountUuid = mFolder.getAccount().getUuid();
        reference.folderName = mFolder.getName();
        reference.uid = mUid;
        return reference;
    }

    /**
     * The same uid in the same folder of the same account.
     */
    @Override
    public boolean equals(Object o) {
        // Without a folder, a message equals only itself.
        if (!(o instanceof Message) || mFolder == null) {
            return this == o;
        }
        Message other = (Message) o;
        // A null uid never matches, and a message with a folder never equals one without.
        return other.mFolder != null && mUid != null && mUid.equals(other.mUid)
                && mFolder.getName().equals(other.mFolder.getName())
                && mFolder.getAccount().getUuid().equals(other.mFolder.getAccount().getUuid());
    }

    @Override
    public int hashCode() {
        // The hash uses the uid alone. Messages with the same uid in different folders share a
        // hash but stay unequal.
        return mUid == null ? super.hashCode() : mUid.hashCode();
    }
}
