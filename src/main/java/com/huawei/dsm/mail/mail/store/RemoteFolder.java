package com.huawei.dsm.mail.mail.store;

import com.huawei.dsm.mail.Account;
import com.huawei.dsm.mail.controller.MessageRetrievalListener;
import com.huawei.dsm.mail.mail.FetchProfile;
import com.huawei.dsm.mail.mail.Flag;
import com.huawei.dsm.mail.mail.Folder;
import com.huawei.dsm.mail.mail.Message;
import com.huawei.dsm.mail.mail.MessagingException;
import com.huawei.dsm.mail.mail.Store;
import com.huawei.dsm.mail.mail.internet.MimeMessage;
import com.huawei.dsm.mail.mail.internet.MimeUtility;

import jakarta.mail.Flags;
import jakarta.mail.UIDFolder;

import java.io.IOException;

/**
 * A folder on the account's server, reached through Jakarta Mail: opening it logs in, closing
 * it removes the messages flagged DELETED and logs out. Its messages are known by the uid the
 * server gives them.
 */
abstract class RemoteFolder extends Folder {

    private final String mName;

    private jakarta.mail.Store mStore;

    protected jakarta.mail.Folder mFolder;

    RemoteFolder(Account account, String name) {
        super(account);
        mName = name;
    }

    /**
     * The uid of a message of this folder.
     */
    protected abstract String getUid(jakarta.mail.Message message)
            throws jakarta.mail.MessagingException;

    /**
     * Whether a fetch of the BODY loads the content of attachments too.
     */
    protected abstract boolean fetchesAttachments();

    @Override
    public void open(OpenMode mode) throws MessagingException {
        try {
            mStore = (jakarta.mail.Store) Store.connect(mAccount.getStoreUri());
            mFolder = mStore.getFolder(mName);
            mFolder.open(mode == OpenMode.READ_WRITE ? jakarta.mail.Folder.READ_WRITE
                    : jakarta.mail.Folder.READ_ONLY);
        } catch (jakarta.mail.MessagingException e) {
            // close() accepts null fields, so it releases whatever the login had opened before it
            // failed.
            close();
            throw new MessagingException("Unable to open " + mName, e);
        } catch (MessagingException e) {
            // This is the app's own exception from Store.connect. It is rethrown unchanged after
            // the release.
            close();
            throw e;
        }
    }

    @Override
    public void close() {
        try {
            if (mFolder != null && mFolder.isOpen()) {
                // true expunges, so the messages flagged DELETED are removed from the server here.
                mFolder.close(true);
            }
            if (mStore != null) {
                mStore.close();
            }
        } catch (jakarta.mail.MessagingException e) {
            // the server is gone; nothing is left to release
        }
        // Cleared even when closing failed, so a later open() starts from scratch.
        mFolder = null;
        mStore = null;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public Message getMessage(String uid) throws MessagingException {
        // Each call lists the whole folder again and fetches every uid. Returns null when no uid
        // matches.
        for (Message message : getMessages(null)) {
            if (message.getUid().equals(uid)) {
                return message;
            }
        }
        return null;
    }

    @Override
    public Message[] getMessages(MessageRetrievalListener listener) throws MessagingException {
        try {
            jakarta.mail.Message[] messages = mFolder.getMessages();
            jakarta.mail.FetchProfile fp = new jakarta.mail.FetchProfile();
            // The uids are fetched in one batch, so the getUid() calls below need not ask the
            // server message by message.
            fp.add(UIDFolder.FetchProfileItem.UID);
            mFolder.fetch(messages, fp);
            Message[] result = new Message[messages.length];
            for (int i = 0; i < messages.length; i++) {
                result[i] = new RemoteMessage(getUid(messages[i]), messages[i]);
            }
            return result;
        } catch (jakarta.mail.MessagingException e) {
            throw new MessagingException("Unable to list " + mName, e);
        }
    }

    @Override
    public void fetch(Message[] messages, FetchProfile fp, MessageRetrievalListener listener)
            throws MessagingException {
        // The first failure ends the loop. Earlier messages stay loaded, and the listener gets no
        // messageFinished for the failed one.
        for (int i = 0; i < messages.length; i++) {
            RemoteMessage message = (RemoteMessage) messages[i];
            if (listener != null) {
                listener.messageStarted(message.getUid(), i, messages.length);
            }
            try {
                message.load(fp);
            } catch (jakarta.mail.MessagingException e) {
                throw new MessagingException("Unable to fetch " + message.getUid(), e);
            } catch (IOException e) {
                throw new MessagingException("Unable to fetch " + message.getUid(), e);
            }
            if (listener != null) {
                listener.messageFinished(message, i, messages.length);
            }
        }
    }

    @Override
    public void setFlags(Message[] messages, Flag[] flags, boolean value)
            throws MessagingException {
        for (Message message : messages) {
            // Goes through each message's setFlag(), so the server flags are changed as well as
            // the local ones.
            message.setFlags(flags, value);
        }
    }

    /**
     * The server's flag for a flag of a message, or null for flags only the device keeps.
     */
    private static Flags.Flag serverFlag(Flag flag) {
        switch (flag) {
        case SEEN:
            return Flags.Flag.SEEN;
        case ANSWERED:
            return Flags.Flag.ANSWERED;
        case DELETED:
            return Flags.Flag.DELETED;
        default:
            return null;
        }
    }

    /**
     * A message of the folder; its flags are set on the server too.
     */
    class RemoteMessage extends MimeMessage {

        private final jakarta.mail.Message mMessage;

        RemoteMessage(String uid, jakarta.mail.Message message) {
            mUid = uid;
            mFolder = RemoteFolder.this;
            mMessage = message;
        }

        /**
         * Loads the flags the folder keeps and the items of the profile.
         */
        void load(FetchProfile fp) throws jakarta.mail.MessagingException, IOException {
            load(mMessage, fp);
        }

        /**
         * Loads the flags the folder keeps and the items of the profile from a copy of the
         * message taken from the server.
         */
        void load(jakarta.mail.Message source, FetchProfile fp)
                throws jakarta.mail.MessagingException, IOException {
            for (Flag flag : getPermanentFlags()) {
                // Flags always come from the server message, not from the source. A source parsed
                // from a file has no server flags.
                if (mMessage.isSet(serverFlag(flag))) {
                    mFlags.add(flag);
                }
            }
            if (fp.contains(FetchProfile.Item.BODY)) {
                // X_DOWNLOADED_FULL is set only when copyFrom reports the content complete.
                if (MimeUtility.copyFrom(source, this, fetchesAttachments(), "")) {
                    mFlags.add(Flag.X_DOWNLOADED_FULL);
                }
            } else if (fp.contains(FetchProfile.Item.ENVELOPE)) {
                MimeUtility.copyHeaders(source, this);
            }
        }

        jakarta.mail.Message getServerMessage() {
            return mMessage;
        }

        @Override
        public void setFlag(Flag flag, boolean set) throws MessagingException {
            Flags.Flag serverFlag = serverFlag(flag);
            if (serverFlag != null) {
                try {
                    mMessage.setFlag(serverFlag, set);
                } catch (jakarta.mail.MessagingException e) {
                    throw new MessagingException("Unable to set " + flag, e);
                }
            }
            // Flags the server doesn't keep are still kept on the device.
            super.setFlag(flag, set);
        }
    }
}
