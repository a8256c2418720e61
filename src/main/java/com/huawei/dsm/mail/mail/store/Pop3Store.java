/*
 * Connects an account to a POP3 server as a store with one folder, INBOX, built on RemoteFolder.
 * getFolder accepts any name, but getPersonalNamespaces lists only INBOX. Pop3Folder reads uids
 * from the POP3 folder and reports that a fetch of the BODY brings attachments with it. It keeps
 * no permanent flags, so loading a message reads no flags from the server. fetchAttachment streams
 * the server message into a cache file while reporting progress to a DownloadTask, then parses
 * that file and loads the result into the RemoteMessage. The folder must be opened first, since
 * mFolder is set only by open.
 */
package com.huawei.dsm.mail.mail.store;

import com.huawei.dsm.mail.Account;
import com.huawei.dsm.mail.DSMMail;
import com.huawei.dsm.mail.download.DownloadTask;
import com.huawei.dsm.mail.mail.FetchProfile;
import com.huawei.dsm.mail.mail.Flag;
import com.huawei.dsm.mail.mail.Message;
import com.huawei.dsm.mail.mail.MessagingException;
import com.huawei.dsm.mail.mail.Store;

import org.eclipse.angus.mail.pop3.POP3Folder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Properties;
import java.util.List;

/**
 * The account's inbox on a POP3 server, its only folder. A fetch of the BODY loads whole
 * messages, attachments included; the server keeps no flags, and a message flagged DELETED is
 * removed when the folder closes.
 */
public class Pop3Store extends Store {

    public Pop3Store(Account account) {
        super(account);
    }

    @Override
    public Pop3Folder getFolder(String name) {
        // A new, unopened folder is returned on each call, with no check of the name.
        return new Pop3Folder(name);
    }

    @Override
    public List<Pop3Folder> getPersonalNamespaces(boolean forceListAll) {
        // The list cannot be changed; it always holds a fresh INBOX folder.
        return Collections.singletonList(new Pop3Folder("INBOX"));
    }

    public class Pop3Folder extends RemoteFolder {

        Pop3Folder(String name) {
            super(Pop3Store.this.mAccount, name);
        }

        @Override
        protected String getUid(jakarta.mail.Message message) throws jakarta.mail.MessagingException {
            // The cast expects mFolder to have been opened on a POP3 store; before open it is
            // null.
            return ((POP3Folder) mFolder).getUID(message);
        }

        @Override
        protected boolean fetchesAttachments() {
            return true;
        }

        @Override
        public Flag[] getPermanentFlags() {
            // RemoteMessage.load walks this array to copy server flags, so POP3 messages load with
            // no server flags set.
            return new Flag[0];
        }

        /**
         * Downloads a whole message, attachments included, for the items of the profile. The
         * download task is told the share of its attachment's size that matches the share of the
         * message received so far; a cancel of the task ends the download with an exception.
         */
        public void fetchAttachment(Message message, FetchProfile fp, final DownloadTask task)
                throws MessagingException {
            RemoteMessage remote = (RemoteMessage) message;
            File file = null;
            try {
                jakarta.mail.Message server = remote.getServerMessage();
                // A size below 1 becomes 1, so the progress division below never divides by zero
                // when the server reports 0 or an unknown size of -1.
                final long size = Math.max(server.getSize(), 1);
                // The raw message goes to a temporary file in the app's cache and is parsed only
                // after the whole download has finished.
                file = File.createTempFile("pop3", null, DSMMail.app.getCacheDir());
                OutputStream out = new FilterOutputStream(new FileOutputStream(file)) {
                    private long mCount;

                    @Override
                    public void write(int b) throws IOException {
                        // Cancel is checked before every write; the IOException is wrapped at the
                        // outer catch, and the finally block still deletes the file.
                        if (task.isCancel()) {
                            throw new IOException("Download cancelled");
                        }
                        out.write(b);
                        mCount++;
                        // Single-byte writes report progress only at each 1024-byte boundary.
                        if (mCount % 1024 == 0) {
                            // Progress scales bytes received to the task's file size; for example,
                            // size 10000, file size 500 and 4096 bytes received give
                            // 4096*500/10000 = 204. The min keeps the value at or below the file
                            // size if more bytes arrive than were reported.
                            task.setDownloadedSize(Math.min(mCount, size) * task.getFileSize() / size);
                        }
                    }

                    @Override
                    public void write(byte[] b, int off, int len) throws IOException {
                        if (task.isCancel()) {
                            throw new IOException("Download cancelled");
                        }
                        out.write(b, off, len);
                        mCount += len;
                        // Block writes report progress after every block.
                        task.setDownloadedSize(Math.min(mCount, size) * task.getFileSize() / size);
                    }
                };
                try {
                    server.writeTo(out);
                } finally {
                    // The stream is closed even when writing fails, so the file can be deleted
                    // afterwards.
                    out.close();
                }
                InputStream in = new FileInputStream(file);
                try {
                    // A session with empty properties is enough to parse the saved stream. load
                    // then copies the body, attachments included, into the message as the profile
                    // asks.
                    remote.load(new jakarta.mail.internet.MimeMessage(
                            jakarta.mail.Session.getInstance(new Properties()), in), fp);
                } finally {
                    in.close();
                }
            } catch (jakarta.mail.MessagingException e) {
                throw new MessagingException("Unable to fetch " + message.getUid(), e);
            } catch (IOException e) {
                throw new MessagingException("Unable to fetch " + message.getUid(), e);
            } finally {
                if (file != null) {
                    // The temporary file is removed on success, on failure and on cancel.
                    file.delete();
                }
            }
        }
    }
}
