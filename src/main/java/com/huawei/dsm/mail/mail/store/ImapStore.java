package com.huawei.dsm.mail.mail.store;

import com.huawei.dsm.mail.Account;
import com.huawei.dsm.mail.controller.MessageRetrievalListener;
import com.huawei.dsm.mail.download.DownloadTask;
import com.huawei.dsm.mail.download.util.TaskInputStream;
import com.huawei.dsm.mail.mail.Flag;
import com.huawei.dsm.mail.mail.Message;
import com.huawei.dsm.mail.mail.MessagingException;
import com.huawei.dsm.mail.mail.Store;
import com.huawei.dsm.mail.mail.internet.BinaryTempFileBody;
import com.huawei.dsm.mail.mail.internet.MimeUtility;

import jakarta.mail.UIDFolder;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The account's folders on an IMAP server. A fetch of the BODY loads the text of a message and
 * leaves the content of its attachments on the server, to be fetched one by one.
 */
public class ImapStore extends Store {

    public ImapStore(Account account) {
        super(account);
    }

    @Override
    public ImapFolder getFolder(String name) {
        return new ImapFolder(name);
    }

    /**
     * All the folders on the server that hold messages.
     */
    @Override
    public List<ImapFolder> getPersonalNamespaces(boolean forceListAll) throws MessagingException {
        // The store is closed in the finally block, whether the listing succeeds or fails.
        jakarta.mail.Store store = (jakarta.mail.Store) connect(mAccount.getStoreUri());
        try {
            ArrayList<ImapFolder> folders = new ArrayList<ImapFolder>();
            // "*" lists every level of the hierarchy, not only the top folders.
            for (jakarta.mail.Folder folder : store.getDefaultFolder().list("*")) {
                // Folders that only hold other folders are left out.
                if ((folder.getType() & jakarta.mail.Folder.HOLDS_MESSAGES) != 0) {
                    folders.add(new ImapFolder(folder.getFullName()));
                }
            }
            return folders;
        } catch (jakarta.mail.MessagingException e) {
            throw new MessagingException("Unable to list folders", e);
        } finally {
            try {
                store.close();
            } catch (jakarta.mail.MessagingException e) {
                // the server is gone; nothing is left to release
            }
        }
    }

    public class ImapFolder extends RemoteFolder {

        ImapFolder(String name) {
            super(ImapStore.this.mAccount, name);
        }

        @Override
        protected String getUid(jakarta.mail.Message message) throws jakarta.mail.MessagingException {
            // The UID as a decimal string; the cast needs a folder that supports UIDs, as IMAP
            // folders do.
            return Long.toString(((UIDFolder) mFolder).getUID(message));
        }

        @Override
        protected boolean fetchesAttachments() {
            // false makes a fetch leave attachment content on the server and store the part's
            // section instead.
            return false;
        }

        @Override
        public Flag[] getPermanentFlags() {
            // Only these flags are kept on the server.
            return new Flag[] { Flag.SEEN, Flag.ANSWERED, Flag.DELETED };
        }

        /**
         * Downloads the content of an attachment that a fetch left on the server into its part
         * of the stored message, from the section the part holds.
         */
        public void fetchAttachment(Message message, LocalStore.LocalAttachmentBodyPart part)
                throws MessagingException {
            fetchAttachment(message, part, null, null);
        }

        /**
         * Downloads the content of an attachment as above, telling a download task the bytes
         * that have come so far; a cancel of the task ends the download with an exception.
         *
         * @param task the download task, or null
         * @param listener not used: only one part is fetched
         */
        public void fetchAttachment(Message message, final LocalStore.LocalAttachmentBodyPart part,
                final DownloadTask task, MessageRetrievalListener listener) throws MessagingException {
            try {
                jakarta.mail.Part serverPart = ((RemoteMessage) message).getServerMessage();
                // An empty section means the whole message body, so no step is taken.
                String section = part.getHeader(MimeUtility.HEADER_SECTION)[0];
                if (section.length() > 0) {
                    // Section numbers are 1-based and getBodyPart is 0-based: "1.3" takes part 0,
                    // then its part 2.
                    for (String index : section.split("\\.")) {
                        serverPart = ((jakarta.mail.Multipart) serverPart.getContent())
                                .getBodyPart(Integer.parseInt(index) - 1);
                    }
                }
                // The stream is already decoded from the transfer encoding.
                InputStream in = serverPart.getInputStream();
                if (task != null) {
                    in = new TaskInputStream(in, task);
                }
                // The whole content is read into the temporary file before this returns.
                part.setBody(new BinaryTempFileBody(in));
            } catch (jakarta.mail.MessagingException e) {
                throw new MessagingException("Unable to fetch attachment", e);
            } catch (IOException e) {
                throw new MessagingException("Unable to fetch attachment", e);
            }
        }
    }
}
