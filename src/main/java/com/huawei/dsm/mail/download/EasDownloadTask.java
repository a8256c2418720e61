/*
 * Fetches one attachment of a locally stored Exchange ActiveSync message and hands it to copyFile,
 * reporting the task's state to DownloadManager. start marks the task started, then takes one of
 * two paths. If the attachment is already downloaded, it copies at once on a fresh thread.
 * Otherwise it queues a DownloadThread with the controller. That thread loads the local message
 * with envelope and body, walks its MIME tree to select the attachment at the entity's index, and
 * contacts the remote folder only when that attachment has no local body. cancel and the thread
 * share the inherited cancel flag, which decides whether a failure is reported or only logged.
 */
package com.huawei.dsm.mail.download;

import android.database.sqlite.SQLiteDiskIOException;
import android.util.Log;

import com.huawei.dsm.mail.Account;
import com.huawei.dsm.mail.DSMMail;
import com.huawei.dsm.mail.advanced.DownloadMessageEntity;
import com.huawei.dsm.mail.controller.MessagingListener;
import com.huawei.dsm.mail.mail.FetchProfile;
import com.huawei.dsm.mail.mail.Folder;
import com.huawei.dsm.mail.mail.Message;
import com.huawei.dsm.mail.mail.Multipart;
import com.huawei.dsm.mail.mail.Part;
import com.huawei.dsm.mail.mail.Store;
import com.huawei.dsm.mail.mail.store.EasStore;
import com.huawei.dsm.mail.mail.store.LocalStore;

import org.apache.http.HttpStatus;

import java.io.IOException;

public class EasDownloadTask extends DownloadTask {
  
  
  private static final String TAG = "EasDownloadTask";
  
  /**
   * Set by getLocalAttachmentBodyPart and read by the thread and downloadAttachment; it stays null
   * when no attachment leaf matches the entity's index.
   */
  private LocalStore.LocalAttachmentBodyPart attachmentBodyPart;
  /**
   * Created in start on both paths, so once start has run, cancel always takes its thread branch.
   */
  private DownloadThread mDownloadThread;
  
  public EasDownloadTask(DownloadMessageEntity entity) {
    super(entity);
  }

  @Override
  public void start(boolean isDownloaded) {
    Log.d("AicoMail", "EasDownloadTask.start()");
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
                        DownloadManager.getInstance().sendNotify(DownloadManager.TASK_FINISH, EasDownloadTask.this);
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
      // The cancel status is set in both branches; when no download thread exists, the cancel
      // notification goes out here directly.
      if(mDownloadThread != null){
          mDownloadThread.cancelDownloading();
          currentMessage = CANCEL;
      }else{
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
   * Depth-first walk: a multipart body recurses into each child in order, and each
   * LocalAttachmentBodyPart leaf increments the inherited index counter before comparing it with
   * the entity's index. If the counter starts at zero, index 2 selects the second attachment leaf
   * met in this order. The counter is not reset here.
   */
  private void getLocalAttachmentBodyPart(Part part, int depth) {
      if (part.getBody() instanceof Multipart) {
          Multipart mp = (Multipart)part.getBody();
          
          for (int i = 0, count = mp.getCount(); i < count; i++) {
              getLocalAttachmentBodyPart(mp.getBodyPart(i), depth + 1);
          }
      } else if (part instanceof LocalStore.LocalAttachmentBodyPart) {
          index++;
          if(index == downloadMessageEntity.getIndex()){
              attachmentBodyPart = (LocalStore.LocalAttachmentBodyPart) part;
          }
      }
  }
  
  /**
   * Runs the lookup and, when needed, the remote fetch; every outcome goes to listeners and the
   * task state rather than back to a caller.
   */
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
            Message message = null;
            try {
                LocalStore localStore = account.getLocalStore();
                localFolder = localStore.getFolder(folder);
                message = localFolder.getMessage(messageID);
                FetchProfile fp = new FetchProfile();
                fp.add(FetchProfile.Item.ENVELOPE);
                fp.add(FetchProfile.Item.BODY);
                // Fetching BODY fills the part tree, so the walk below can find attachment leaves
                // and see whether their content is present.
                localFolder.fetch(new Message[] { message }, fp, null);
                
                getLocalAttachmentBodyPart(message, 0);
                // A null body means the attachment still has to be fetched. If no leaf matched,
                // attachmentBodyPart itself is null, and the resulting exception lands in the
                // catch below.
                if(attachmentBodyPart.getBody() == null){
                    Store remoteStore = account.getRemoteStore();
                    remoteFolder = remoteStore.getFolder(folder);
                    downloadAttachment(account, remoteFolder, localFolder, message, folder, fp, listener);
                }else{
                    /**
                     * 附件已在本地，将附件copy 到指定位置
                     */
                    if(copyFile()){
                        setCurrentMessage(FINISH);
                        DownloadManager.getInstance().sendNotify(DownloadManager.TASK_FINISH, EasDownloadTask.this);
                    }
                }
            }
            catch (Exception e) {
                // After a cancel the failure is only logged: cancelDownloading has already sent
                // TASK_REMOVE, so no failure callback or error state follows.
                if (!cancel) {
                    Log.v("AicoMail", "EasDownloadTask"
                            + " Exception loading attachment: ", e);
                    
                    for (MessagingListener l : mController.getListeners(listener)) {
                        l.loadAttachmentFailed(account, message, attachmentBodyPart, new Object[]{ true ,this}, e);
                    }
                    // A disk I/O error gets STORAGE_LOW instead of the generic ERROR.
                    if (e instanceof SQLiteDiskIOException) {
                        setCurrentMessage(STORAGE_LOW);
                    }else{
                        setCurrentMessage(ERROR);
                    }
                } else {
                    if (DSMMail.DEBUG)
                        Log.v("AicoMail", "EasDownloadTask.run() Cancle loading attachment");
                }
            } finally {
                // Both folders are closed whatever happened; closeFolder skips null, which covers
                // the copy path, where no remote folder was obtained.
                closeFolder(localFolder);
                closeFolder(remoteFolder);
            }
        }
        
        private void downloadAttachment(Account account, Folder remoteFolder,
                LocalStore.LocalFolder localFolder, Message message, String folder,
                FetchProfile fp, MessagingListener listener) throws Exception {
            // The ActiveSync folder reports a refusal as an HTTP status, so each code is
            // dispatched below. If a cancel happened during the fetch, all of it is skipped.
            int status = ((EasStore.EasFolder)remoteFolder).fetchAttachment(attachmentBodyPart, EasDownloadTask.this);
            if (!cancel) {
                if (status == HttpStatus.SC_OK) {

                    // The local message is updated for this attachment id and fetched again, so
                    // the listeners below receive the reloaded message.
                    localFolder.updateMessage((LocalStore.LocalMessage)message, attachmentBodyPart.getAttachmentId(),
                            true);

                    localFolder.fetch(new Message[] { message }, fp, null);
                    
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
                        DownloadManager.getInstance().sendNotify(DownloadManager.TASK_FINISH, EasDownloadTask.this);
                    }
                } else if (status == HttpStatus.SC_FORBIDDEN) {
                    // On 403, listeners get easDownAttachementFailed, the task's entry is deleted
                    // from the database and the task is removed from the manager; no state is set
                    // here.
                    for (MessagingListener l : mController.getListeners(listener)) {
                        l.easDownAttachementFailed(mContext);
                    }
                    DownloadManager.getInstance().deleteFromDB(downloadMessageEntity.getId());
                    DownloadManager.getInstance().remove(EasDownloadTask.this);
                    return;
                } else {
                    // Any other status becomes an IOException, which run catches and, unless
                    // cancelled, turns into ERROR.
                    throw new IOException("Attachment fetch returned status " + status);
                }
            }
        }
        
        /**
         * The flag is set before removal is announced. The running fetch is not interrupted here,
         * so run and downloadAttachment only see the flag at their checks.
         */
        public void cancelDownloading() {
            cancel = true;
            DownloadManager.getInstance().sendNotify(DownloadManager.TASK_REMOVE, EasDownloadTask.this);
        }
      
  }
}
