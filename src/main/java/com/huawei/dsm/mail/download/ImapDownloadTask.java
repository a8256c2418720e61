/*
 * Fetches one attachment of a locally stored IMAP message and hands it to copyFile, reporting the
 * task's state to DownloadManager. start marks the task started, then takes one of two paths. If
 * the attachment is already downloaded, it copies at once on a fresh thread. Otherwise it queues a
 * DownloadThread with the controller. That thread loads the local message and walks its MIME tree
 * to select the attachment at the entity's index. It opens the remote folder only when that
 * attachment has no local body, then gives the remote message the local structure, fetches the
 * part, reloads the local message, notifies listeners and copies. The inherited cancel flag, set
 * by cancel, decides whether an exception is reported.
 */
package com.huawei.dsm.mail.download;

import android.database.sqlite.SQLiteDiskIOException;
import android.util.Log;

import com.huawei.dsm.mail.Account;
import com.huawei.dsm.mail.advanced.DownloadMessageEntity;
import com.huawei.dsm.mail.controller.MessagingListener;
import com.huawei.dsm.mail.mail.FetchProfile;
import com.huawei.dsm.mail.mail.Folder;
import com.huawei.dsm.mail.mail.Message;
import com.huawei.dsm.mail.mail.Multipart;
import com.huawei.dsm.mail.mail.Part;
import com.huawei.dsm.mail.mail.Store;
import com.huawei.dsm.mail.mail.internet.MimeUtility;
import com.huawei.dsm.mail.mail.store.ImapStore;
import com.huawei.dsm.mail.mail.store.LocalStore;

import java.io.IOException;
import java.util.ArrayList;

public class ImapDownloadTask extends DownloadTask {
    
    private static final String TAG = "ImapDownloadTask";
    /**
     * Set by getLocalAttachmentBodyPart; it stays null when no attachment leaf matches the
     * entity's index.
     */
    private LocalStore.LocalAttachmentBodyPart attachmentBodyPart;
    /**
     * Created in start on both paths, so once start has run, cancel always takes its thread
     * branch.
     */
    private DownloadThread mDownloadThread;
    
    public ImapDownloadTask(DownloadMessageEntity entity) {
        super(entity);
    }

    @Override
    public void start(boolean isDownloaded) {
        Log.d("AicoMail", "ImapDownloadTask.start()");
        DownloadManager.getInstance().changeStatusTo(
                getDownloadMessageEntity().getId(),
                DownloadManager.TASK_START);
        mDownloadThread = new DownloadThread();

        // The downloaded path skips all store access and only copies. Only an IOException becomes
        // ERROR; a false result from copyFile leaves the state unchanged.
        if (isDownloaded) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        if (copyFile()) {
                            setCurrentMessage(FINISH);
                            DownloadManager.getInstance().sendNotify(
                                    DownloadManager.TASK_FINISH, ImapDownloadTask.this);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        setCurrentMessage(ERROR);
                    }
                }
            }).start();
        } else {
            // Otherwise the thread is not started here but handed to the controller's command list
            // under the name "uploadAttachment".
            mController.putCommand(mController.getCommands(), "uploadAttachment",
                    downloadMessageEntity.getListener(), mDownloadThread, true);
        }
    }

    /**
     * Both branches set CANCEL. The else branch is reached only if start has not run, so with no
     * thread to send TASK_REMOVE, it sends it here.
     */
    @Override
    public void cancel() {
        if (mDownloadThread != null) {
            mDownloadThread.cancelDownloading();
            currentMessage = CANCEL;
        } else {
            DownloadManager.getInstance().sendNotify(DownloadManager.TASK_REMOVE, this);
            currentMessage = CANCEL;
        }
    }

    private void closeFolder(Folder folder) {
        if (folder != null) {
            folder.close();
        }
    }

    /**
     * Depth-first walk: a multipart body recurses into each child, and each
     * LocalAttachmentBodyPart leaf increments the inherited index counter before comparing it with
     * the entity's index. If the counter starts at zero, index 3 selects the third attachment leaf
     * in this order.
     */
    private void getLocalAttachmentBodyPart(Part part, int depth) {
        if (part.getBody() instanceof Multipart) {
            Multipart mp = (Multipart) part.getBody();

            for (int i = 0, count = mp.getCount(); i < count; i++) {
                getLocalAttachmentBodyPart(mp.getBodyPart(i), depth + 1);
            }
        } else if (part instanceof LocalStore.LocalAttachmentBodyPart) {
            index++;
            if (index == downloadMessageEntity.getIndex()) {
                attachmentBodyPart = (LocalStore.LocalAttachmentBodyPart) part;
            }
        }
    }

    private class DownloadThread extends Thread {

        public DownloadThread() {
        }

        @Override
        public void run() {
            Folder remoteFolder = null;
            LocalStore.LocalFolder localFolder = null;
            Account account = downloadMessageEntity.getAccount();
            String folder = downloadMessageEntity.getFolder();
            String messageID = downloadMessageEntity.getMessageID();
            MessagingListener listener = downloadMessageEntity.getListener();
            Message message = null;
            try {
                LocalStore localStore = account.getLocalStore();
                localFolder = localStore.getFolder(folder);
                message = localFolder.getMessage(messageID);
                FetchProfile fp = new FetchProfile();
                fp.add(FetchProfile.Item.ENVELOPE);
                fp.add(FetchProfile.Item.BODY);
                // Fetching envelope and body fills the part tree the walk below inspects.
                localFolder.fetch(new Message[] {
                    message
                }, fp, null);

                getLocalAttachmentBodyPart(message, 0);
                // A null body means the attachment must come from the server. If no leaf matched,
                // attachmentBodyPart is null and the exception ends in the catch below.
                if (attachmentBodyPart.getBody() == null) {
                    // collectParts splits the message into viewable and attachment parts. Clearing
                    // every attachment body leaves only the structure, which downloadAttachment
                    // then hands to the remote message.
                    ArrayList<Part> viewables = new ArrayList<Part>();
                    ArrayList<Part> attachments = new ArrayList<Part>();
                    MimeUtility.collectParts(message, viewables, attachments);
                    for (Part attachment : attachments) {
                        attachment.setBody(null);
                    }
                    Store remoteStore = account.getRemoteStore();
                    remoteFolder = remoteStore.getFolder(folder);
                    // Opened read-write before the fetch; the finally block closes it.
                    remoteFolder.open(Folder.OpenMode.READ_WRITE);
                    downloadAttachment(account, remoteFolder, localFolder, message, folder, fp,
                            listener);
                } else {
                    if (copyFile()) {
                        setCurrentMessage(FINISH);
                        DownloadManager.getInstance().sendNotify(DownloadManager.TASK_FINISH,
                                ImapDownloadTask.this);
                    }
                }
            } catch (OutOfMemoryError e) {
                Log.e("AicoMail", "ImapDownloadTask OutOfMemoryError");
                for (MessagingListener l : mController.getListeners(listener)) {
                    l.loadAttachmentFailed(account, message, attachmentBodyPart, new Object[] {
                            true, this
                    }, e);
                }
                setCurrentMessage(ERROR);
            } catch (Exception e) {
                // After a cancel the failure is only logged, since cancelDownloading has already
                // announced TASK_REMOVE.
                if (!cancel) {
                    Log.v("AicoMail",
                            "ImapDownloadTask Exception loading attachment: ", e);

                    for (MessagingListener l : mController.getListeners(listener)) {
                        l.loadAttachmentFailed(account, message, attachmentBodyPart, new Object[] {
                                true, this
                        }, e);
                    }
                    // A disk I/O error from SQLite is reported as STORAGE_LOW instead of the
                    // generic ERROR.
                    if (e instanceof SQLiteDiskIOException) {
                        setCurrentMessage(STORAGE_LOW);
                    } else {
                        setCurrentMessage(ERROR);
                    }
                } else {
                    Log.v("AicoMail", "ImapDownloadTask Cancle loading attachment");
                }
            } finally {
                // Both folders are closed whatever happened; closeFolder skips null, which covers
                // the copy path, where no remote folder was obtained.
                closeFolder(localFolder);
                closeFolder(remoteFolder);
            }
        }

        private void downloadAttachment(Account account, Folder remoteFolder,
                LocalStore.LocalFolder localFolder, Message message, String folder, FetchProfile fp,
                MessagingListener listener) throws Exception {
            
        	// The remote message is looked up by the local UID and given the local body, so the
        	// IMAP fetch below works against the local part tree that holds the target part.
        	Message remoteMessage = remoteFolder.getMessage(message.getUid());
        	remoteMessage.setBody(message.getBody());
			
            ((ImapStore.ImapFolder) remoteFolder).fetchAttachment(remoteMessage, attachmentBodyPart,
                    ImapDownloadTask.this, null);
            // No status or cancel check follows the fetch: the update, refetch, listener calls and
            // copy all run unless fetchAttachment throws.
            localFolder.updateMessage((LocalStore.LocalMessage)message, attachmentBodyPart.getAttachmentId(),
                    false);

            localFolder.fetch(new Message[] {
                message
            }, fp, null);

            // Listeners hear attachment finished first, then headers, body and view finished, each
            // in its own pass over the same listener set.
            for (MessagingListener l : mController.getListeners(listener)) {
                l.loadAttachmentFinished(account, message, attachmentBodyPart);
            }
            for (MessagingListener l : mController.getListeners(listener)) {
                l.loadMessageForViewHeadersAvailable(account, folder, message.getUid(), message);
            }
            for (MessagingListener l : mController.getListeners(listener)) {
                l.loadMessageForViewBodyAvailable(account, folder, message.getUid(), message);
            }
            for (MessagingListener l : mController.getListeners(listener)) {
                l.loadMessageForViewFinished(account, folder, message.getUid(), message);
            }
            // the fetched attachment is stored now: copy it to the SD card as a local one is
            if (copyFile()) {
                setCurrentMessage(FINISH);
                DownloadManager.getInstance().sendNotify(DownloadManager.TASK_FINISH, ImapDownloadTask.this);
            }
        }

        /**
         * The flag is set before removal is announced; the fetch already under way is not stopped
         * here.
         */
        public void cancelDownloading() {
            cancel = true;
            DownloadManager.getInstance().sendNotify(DownloadManager.TASK_REMOVE, ImapDownloadTask.this);
        }

    }

}
