/*
 * Retrieves one attachment of a POP3 message and hands it to copyFile, reporting the task's state
 * to DownloadManager. It picks the attachment from the local message's list of attachment ids by
 * the entity's 1-based index, with no MIME walk. If the local message is flagged fully downloaded,
 * it sets that id and copies. Otherwise it fetches the whole message body from the server, appends
 * it to the local folder and flags it fully downloaded. It then notifies listeners, sets the id
 * from the stored copy and copies. start queues the thread or copies on a fresh thread, and cancel
 * shares the inherited cancel flag with the thread.
 */
package com.huawei.dsm.mail.download;

import android.database.sqlite.SQLiteDiskIOException;
import android.util.Log;

import com.huawei.dsm.mail.Account;
import com.huawei.dsm.mail.DSMMail;
import com.huawei.dsm.mail.advanced.DownloadMessageEntity;
import com.huawei.dsm.mail.controller.MessagingListener;
import com.huawei.dsm.mail.mail.FetchProfile;
import com.huawei.dsm.mail.mail.Flag;
import com.huawei.dsm.mail.mail.Folder;
import com.huawei.dsm.mail.mail.Message;
import com.huawei.dsm.mail.mail.Store;
import com.huawei.dsm.mail.mail.store.LocalStore;
import com.huawei.dsm.mail.mail.store.Pop3Store;
import com.huawei.dsm.mail.util.BinaryTempFileBodyIOException;

import java.io.IOException;
import java.util.ArrayList;

public class Pop3DownloadTask extends DownloadTask{
    
    private static final String TAG = "Pop3DownloadTask";
    /**
     * Created in start on both paths, so once start has run, cancel always takes its thread
     * branch.
     */
    private DownloadThread mDownloadThread;
    
    public Pop3DownloadTask(DownloadMessageEntity entity) {
        super(entity);
    }
    
    @Override
    public void start(boolean isDownloaded) {
        Log.d("AicoMail", "Pop3DownloadTask.start()");
        DownloadManager.getInstance().changeStatusTo(
                getDownloadMessageEntity().getId(),
                DownloadManager.TASK_START);
        mDownloadThread = new DownloadThread();
        
        // The downloaded path skips all store access and only copies. Only an IOException becomes
        // ERROR; a false result from copyFile leaves the state unchanged.
        if(isDownloaded){
            new Thread(new Runnable() {
                
                @Override
                public void run() {
                    try {
                        if(copyFile()){
                            setCurrentMessage(FINISH);
                            DownloadManager.getInstance().sendNotify(DownloadManager.TASK_FINISH, Pop3DownloadTask.this);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        setCurrentMessage(ERROR);
                    }
                }
            }).start(); 
        }else{
            // Otherwise the thread is not started here but handed to the controller's command list
            // under the name "uploadAttachment".
            mController.putCommand(mController.getCommands(), "uploadAttachment",
                    downloadMessageEntity.getListener(), mDownloadThread, true);
        }
    }
    
    @Override
    public void cancel() {
        // CANCEL is set after either branch. The else branch is reached only if start has not run,
        // and it sends TASK_REMOVE itself.
        if (mDownloadThread != null) {
            mDownloadThread.cancelDownloading();
        }else{
            DownloadManager.getInstance().sendNotify(DownloadManager.TASK_REMOVE, this);
        }
        currentMessage = CANCEL;
    }
    
    private void closeFolder(Folder folder) {
        if (folder != null) {
            folder.close();
        }
    }
    
    private class DownloadThread extends Thread{
        
        public DownloadThread(){}
        
        @Override
        public void run() {
            Folder remoteFolder = null;
            LocalStore.LocalFolder localFolder = null;
            Account account = downloadMessageEntity.getAccount();
            String folder = downloadMessageEntity.getFolder();
            String messageID = downloadMessageEntity.getMessageID();
            MessagingListener listener = downloadMessageEntity.getListener();
            try {
                LocalStore localStore = account.getLocalStore();
                // Open the local folder for writing
                // In case the folder hasn't been opened (like in the case of shortcuts)
                // we force it to be opened
                localFolder = localStore.getFolder(folder);
                localFolder.open(Folder.OpenMode.READ_WRITE);
                Message message = localFolder.getMessage(messageID);
                // With X_DOWNLOADED_FULL set, the attachment ids are read from the local folder
                // and the server is not contacted.
                if (message.isSet(Flag.X_DOWNLOADED_FULL)) {

                    long id = ((LocalStore.LocalMessage)message).getId();
                    ArrayList<String> ids = localFolder.getAttachmentIds(String.valueOf(id));
                    // The index is 1-based: for index 2 and ids ["41", "57"], get(1) yields "57"
                    // and the attachment id becomes 57. An index past the list or a non-numeric id
                    // throws and ends in the catch below.
                    downloadMessageEntity.setAttachmentID(Long.parseLong(ids.get(downloadMessageEntity.getIndex() - 1)));
                    // /同步附件，直接复制文件
                    if (copyFile()) {
                        setCurrentMessage(FINISH);
                        DownloadManager.getInstance().sendNotify(DownloadManager.TASK_FINISH, Pop3DownloadTask.this);
                    }
                } else {// /未同步附件
                    Store remoteStore = account.getRemoteStore();
                    remoteFolder = remoteStore.getFolder(folder);
                    remoteFolder.open(Folder.OpenMode.READ_WRITE);
                    downloadAttachment(account, remoteFolder, localFolder, message, messageID, folder, listener);
                }
            } catch (Exception e) {
                // After a cancel the failure is only logged, since cancelDownloading has already
                // announced TASK_REMOVE.
                if (!cancel) {
                    Log.v("AicoMail", "Pop3DownloadTask Exception loading attachment: ", e);
                    
                    for (MessagingListener l : mController.getListeners(listener)) {
                        // Failures are reported to listeners as a failed message load, not as an
                        // attachment failure.
                        l.loadMessageForViewFailed(account, folder, messageID, e);
                    }
                    if (e instanceof SQLiteDiskIOException) {
                        setCurrentMessage(STORAGE_LOW);
                    }else if(e instanceof BinaryTempFileBodyIOException){
                        Log.e("AicoMail", "Pop3DownloadTask BinaryTempFileBodyIOException");
                        setCurrentMessage(SAVE_TO_FILE_FAILED);
                    }else{
                        setCurrentMessage(ERROR);
                    }
                } else {
                    if (DSMMail.DEBUG)
                        Log.v("AicoMail","Pop3DownloadTask Cancle loading attachment");
                }
            } finally {
                // The remote folder is closed before the local one; closeFolder skips null, which
                // covers the direct-copy branch.
                closeFolder(remoteFolder);
                closeFolder(localFolder);
            }
        }
        
        private void downloadAttachment(Account account, Folder remoteFolder,
                LocalStore.LocalFolder localFolder, Message message, String messageID,
                String folder, MessagingListener listener) throws Exception {
            
            // The remote message is looked up by the stored message id, and a BODY-only profile
            // fetches its content through the POP3 folder.
            Message remoteMessage = remoteFolder.getMessage(messageID);
            FetchProfile fp = new FetchProfile();
            fp.add(FetchProfile.Item.BODY);
            ((Pop3Store.Pop3Folder)remoteFolder).fetchAttachment(remoteMessage, fp, Pop3DownloadTask.this);
            
            // If a cancel came during the fetch, nothing is appended, flagged or copied.
            if(!cancel){
                localFolder.appendMessages(new Message[]{remoteMessage});
            
                // After the append, the local message is read again by id and reloaded with
                // ENVELOPE added to the profile, so the flag and listeners act on the stored copy.
                fp.add(FetchProfile.Item.ENVELOPE);
                message = localFolder.getMessage(messageID);
                localFolder.fetch(new Message[] { message }, fp, null); 
                // Once set, a later run of this task takes the direct-copy branch in run.
                message.setFlag(Flag.X_DOWNLOADED_FULL, true);
                
                // Listeners get headers, body and view finished in that order, each in its own
                // pass over the same listener set.
                for (MessagingListener l : mController.getListeners(listener)) {
                    l.loadMessageForViewHeadersAvailable(account, folder, messageID, message);
                }
                for (MessagingListener l : mController.getListeners(listener)) {
                    l.loadMessageForViewBodyAvailable(account, folder, messageID, message);
                }
                for (MessagingListener l : mController.getListeners(listener)) {
                    l.loadMessageForViewFinished(account, folder, messageID, message);
                }
                // the attachment is stored now, under a new id: copy it to the SD card
                downloadMessageEntity.setAttachmentID(Long.parseLong(localFolder.getAttachmentIds(String.valueOf(
                        ((LocalStore.LocalMessage) message).getId())).get(downloadMessageEntity.getIndex() - 1)));
                // The id was just taken from the re-read message by the same 1-based index rule as
                // in run, so copyFile acts on the newly stored attachment.
                if (copyFile()) {
                    setCurrentMessage(FINISH);
                    DownloadManager.getInstance().sendNotify(DownloadManager.TASK_FINISH, Pop3DownloadTask.this);
                }
            }
        }
        
        /**
         * The flag is set before removal is announced; the fetch already under way is not stopped
         * here.
         */
        public void cancelDownloading() {
            cancel = true;
            DownloadManager.getInstance().sendNotify(DownloadManager.TASK_REMOVE, Pop3DownloadTask.this);
        }
    }
}
