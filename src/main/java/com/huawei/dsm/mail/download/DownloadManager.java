/*
 * Keeps the single list of download tasks for mail attachments and app packages, and mirrors each
 * task as a row in a download table reached through DownloadStore. At startup, init reloads the
 * rows that are started, waiting or paused, rebuilds the matching task type and restarts it.
 * addDownloadTask checks for a duplicate and for free external storage, inserts a waiting row and
 * starts the task. Tasks report back through sendNotify, which saves the new status and, on finish
 * or removal, updates the list, the row and the notification bar. Most table methods open the
 * store lazily from the saved context, and apk threads run on one shared fixed-size pool.
 */
package com.huawei.dsm.mail.download;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.huawei.dsm.mail.Account;
import com.huawei.dsm.mail.Preferences;
import com.huawei.dsm.mail.R;
import com.huawei.dsm.mail.advanced.DownloadMessageEntity;
import com.huawei.dsm.mail.advanced.DownloadState;
import com.huawei.dsm.mail.controller.MessagingController;
import com.huawei.dsm.mail.download.util.ListViewRefresher;
import com.huawei.dsm.mail.mail.Flag;
import com.huawei.dsm.mail.mail.Folder;
import com.huawei.dsm.mail.mail.Message;
import com.huawei.dsm.mail.mail.MessagingException;
import com.huawei.dsm.mail.mail.store.DownloadStore;
import com.huawei.dsm.mail.mail.store.LocalStore;
import com.huawei.dsm.mail.util.FileUtils;

import java.io.File;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * DownloadManager负责管理下载任务 起始时从数据库读入未完成任务 新增下载任务 删除下载任务
 */
public class DownloadManager {
    /**
     * The single shared instance. Whichever getInstance overload runs first picks the constructor;
     * later calls return that instance and ignore their arguments.
     */
    private static DownloadManager downloadManager = null;
    private static final String TAG = "DownloadManager";

    /**
     * Both saveToDB overloads build the stored path by appending the file name straight to this
     * prefix, so it must keep its trailing slash.
     */
    public static String DOWNLOAD_PATH = "/sdcard/aico_mail/download/";
    /**
     * Number of threads in the pool that excute creates, so at most five apk download threads run
     * at once and the rest wait in the pool's queue.
     */
    public static final int MAX_TASK_NUM = 5;

    /**
     * These codes are what the status column holds. init reloads only rows in START, WAIT or
     * PAUSE, and sameTaskExists also counts FINISH rows.
     */
    public static final int TASK_START = 0x01;// 任务启动
    public static final int TASK_PAUSE = 0x02;// 任务暂停
    public static final int TASK_FINISH = 0x03;// 任务完成
    public static final int TASK_REMOVE = 0x04;// 任务删除
    public static final int TASK_RESUME = 0x05;// 任务继续
    public static final int TASK_WAIT = 0x06;// 任务等待
    /**
     * Handled like TASK_REMOVE in sendNotify: the task leaves the list and its row is deleted.
     */
    public static final int TASK_REMOVE_UNSTART = 0x09;// 任务删除(未开始时)

    /**
     * Created on the first excute call and kept for every later apk download thread.
     */
    private ExecutorService fixedThreadPool;
    private Context mContext;
    private MessagingController mController;
    /**
     * When set, remove hands removals to this refresher instead of editing taskList directly.
     */
    private ListViewRefresher mDownloadingRefresher = null;// 正在下载的listview刷新
    /**
     * Asked to redraw the finished list when a task completes without being cancelled.
     */
    private ListViewRefresher mDownloadedRefresher = null;// 已下载的listview刷新
    /**
     * Null until a constructor, init or a lazily opening method creates and opens it from
     * mContext.
     */
    private DownloadStore mDownloadStore = null;
    /**
     * Holds tasks in the order they were added or reloaded. Tasks are appended before their
     * database row exists, so ids are assigned afterwards.
     */
    private List<DownloadTask> taskList = new LinkedList<DownloadTask>();// 记录所有任务

    /**
     * Used only by the two-argument getInstance. It stores the context and controller and then
     * runs init at once, so unfinished tasks resume as soon as the singleton is first built.
     */
    private DownloadManager(Context context, MessagingController controller) {
        mContext = context;
        mController = controller;
        init();
    }
    
    /**
     * Leaves context, controller and store null and does not run init. Methods that open the store
     * lazily return early until setContext supplies a context.
     */
    public DownloadManager() {
    	
    }
    
    /**
     * 获取DownloadManager单例，首次创建时读入未完成任务
     * @return
     */
    public synchronized static DownloadManager getInstance(Context context, MessagingController controller) {
        if (downloadManager == null) {
            downloadManager = new DownloadManager(context, controller);
        }

        return downloadManager;
    }

    /**
     * 获取DownloadManager单例
     * @return
     */
    public synchronized static DownloadManager getInstance() {
        if (downloadManager == null) {
        	downloadManager = new DownloadManager();
        }

        return downloadManager;
    }

    public Context getAppContext() {
        return mContext;
    }

    /**
     * 从数据库读入所有未完成任务 并加入任务列表
     */
    public void init() {
        System.out.println("DownloadManager: init");
        // The else binds to the inner if. With no store and no context the method returns; with no
        // store but a context it creates and opens one; with a store already open it goes straight
        // on. The other table methods repeat this same lazy opening.
        if (mDownloadStore == null) if (mContext == null) return;
        else {
            mDownloadStore = new DownloadStore(mContext);
            mDownloadStore.open();
        }

        // Selects only unfinished rows. For example, a status of 3 (finished) or 4 (removed) is
        // skipped, while 1, 6 and 2 are reloaded.
        Cursor cursor = mDownloadStore.query(
                new String[] { "_id",
                        "name",
                        "message_id",
                        "imgpath",
                        "status",
                        "size",
                        "account_id",
                        "floder",
                        "attachmentIndex",
                        "download_url",
                        "versioncode",
                        "attachment_id" },
                "status in ( "
                        + TASK_START + ","
                        + TASK_WAIT + ","
                        + TASK_PAUSE + ")", null, null);
        DownloadTask task = null;

        if (cursor != null) {
            Log.i("AicoMail", "DownloadManager.init() the cursor count is:"
                    + cursor.getCount());
            while (cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndex("_id"));
                String fileName = cursor
                        .getString(cursor
                                .getColumnIndex("name"));
                String messageID = cursor
                        .getString(cursor
                                .getColumnIndex("message_id"));
                String accountID = cursor
                        .getString(cursor
                                .getColumnIndex("account_id"));
                String folder = cursor
                        .getString(cursor
                                .getColumnIndex("floder"));
                String fileSize = cursor
                        .getString(cursor
                                .getColumnIndex("size"));
                long attachmentID = cursor
                        .getLong(cursor
                                .getColumnIndex("attachment_id"));
                int index = cursor
                        .getInt(cursor
                                .getColumnIndex("attachmentIndex"));

                // A non-empty message id marks a mail attachment row. Rows without one are treated
                // as apk downloads in the else branch.
                if (!TextUtils.isEmpty(messageID)) {
                    DownloadMessageEntity downloadMessageEntity = new DownloadMessageEntity(
                            id, fileName, messageID, accountID, folder,
                            fileSize, index, attachmentID);

                    // Mirrors saveToDB, which derives the on-device name from the stored name the
                    // same way when the row is first inserted.
                    String saveFileName = FileUtils
                            .getFileName(fileName);
                    // 设置保存到手机的文件名
                    downloadMessageEntity.setSaveFileName(saveFileName);

                    // 设置Account
                    downloadMessageEntity.setAccount(Preferences
                            .getPreferences(mContext).getAccount(accountID));

                    // The task class is chosen by the account's store URI prefix: "pop", "imap" or
                    // "eas".
                    Account tmpAccount = Preferences.getPreferences(mContext)
                            .getAccount(accountID);

                    if (tmpAccount != null) {
                        String storeUri = tmpAccount.getStoreUri();
                        if (storeUri.startsWith("pop")) {
                            task = new Pop3DownloadTask(downloadMessageEntity);
                        } else if (storeUri.startsWith("imap")) {
                            task = new ImapDownloadTask(downloadMessageEntity);
                        } else if (storeUri.startsWith("eas")) {
                            task = new EasDownloadTask(downloadMessageEntity);
                        }

                        // Reloaded tasks get the row's _id as their id, so later sendNotify,
                        // progress and size updates hit the same row.
                        task.setContext(mContext);
                        task.setController(mController);
                        task.setId(id);
                        taskList.add(task);

                        try {
                            LocalStore tmpStore = tmpAccount.getLocalStore();
                            LocalStore.LocalFolder tmpFolder = tmpStore.getFolder(folder);
                            tmpFolder.open(Folder.OpenMode.READ_ONLY);
                            // The local copy of the message decides the flag passed to start: true
                            // when the message carries X_DOWNLOADED_FULL, false otherwise.
                            Message tmpMessage = tmpFolder.getMessage(messageID);

                            if (tmpMessage.isSet(Flag.X_DOWNLOADED_FULL)) {
                                // 邮件已全部下载到本地
                                task.start(true);
                            } else {
                                task.start(false);
                            }
                        } catch (MessagingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // The account no longer exists in Preferences, so every row stored under
                        // that account id is deleted and no task is built for it.
                        deleteByAccount(accountID);
                    }
                }
                else {
                	// 构造apk下载任务
                	task = new ApkDownloadTask(
                            cursor.getString(cursor.getColumnIndex("download_url")),
                            cursor.getString(cursor.getColumnIndex("name")),
                            cursor.getString(cursor.getColumnIndex("versioncode")),
                            cursor.getString(cursor.getColumnIndex("imgpath")),
                            null);
                    task.setId(id);
                    taskList.add(task);
                    // The apk row is first set back to waiting, matched by name and version code,
                    // and only then restarted.
                    changeStatusTo((ApkDownloadTask)task, TASK_WAIT);
                    task.start(false);
                    Log.i("AicoMail", "DownloadManager ApkDownloadTask: start task ");  
                }
            }

            cursor.close();
        }

        Log.i("AicoMail", "DownloadManager init finished");
    }

    /**
     * Reports whether a row already has the same file name, message id, account id and attachment
     * index with a finished or unfinished status. An already finished download therefore also
     * counts as existing. The index is spliced into the SQL, while the three strings are bound as
     * arguments. Only the row count is read, so the projection is empty.
     */
    public boolean sameTaskExists(DownloadTask task) {
        boolean exist = false;
        Log.i("AicoMail", "DownloadManager detect if a same task already exists");
        if (mDownloadStore == null) if (mContext == null) return exist;
        else {
            mDownloadStore = new DownloadStore(mContext);
            mDownloadStore.open();
        }

        Cursor cursor = mDownloadStore
                .query(new String[] {},
                        "name = ? AND "
                                + "message_id"
                                + " = ? AND "
                                + "account_id"
                                + " = ? AND "
                                + "attachmentIndex"
                                + " = "
                                + task.getDownloadMessageEntity().getIndex()
                                + " AND "
                                + "status"
                                + " in ( " + TASK_FINISH + ","
                                + TASK_START + ","
                                + TASK_WAIT + ","
                                + TASK_PAUSE + ")",
                        new String[] {
                                String.valueOf(task.getDownloadMessageEntity().getFileName()),
                                String.valueOf(task.getDownloadMessageEntity().getMessageID()),
                                String.valueOf(task.getDownloadMessageEntity().getAccountID()) },
                        null);

        if (cursor != null) {
            exist = (cursor.getCount() > 0);

            cursor.close();
        }

        return exist;
    }

    /**
     * Rejects the task with a toast when sameTaskExists finds a match, and again when
     * hasEnoughSpaceOnSD fails. Otherwise it adds the task, inserts its row and starts it. Returns
     * true only when the task was started.
     */
    public boolean addDownloadTask(DownloadTask task, boolean shouldDownload) {
        Log.i("AicoMail", "DownloadManager.addDownloadTask(downloadTask, isDownloaded)");
        if (sameTaskExists(task)) {
            if (mContext != null)
                Toast.makeText(mContext,
                        R.string.download_exist,
                        Toast.LENGTH_SHORT).show();

            return false;
        } else if (hasEnoughSpaceOnSD(task)) {
            Toast.makeText(mContext,
                    R.string.webdisk_begin_download,
                    Toast.LENGTH_SHORT).show();

            task.setController(mController);
            // The task joins the list before saveToDB returns its row id. The id is then copied
            // onto both the entity and the task, because sendNotify reads the entity's id for mail
            // tasks and the task's id for deletes and size updates.
            taskList.add(task);
            // add to DB
            long id = saveToDB(task);
            task.getDownloadMessageEntity().setId(id);
            task.setId(id);

            task.start(shouldDownload);
            return true;
        } else {
            Toast.makeText(mContext,
                    R.string.download_not_enough_space,
                    Toast.LENGTH_SHORT).show();

            return false;
        }
    }

    /**
     * Returns the live list itself, so changes made by callers are seen by this manager.
     */
    public List<DownloadTask> getDownloadTaskList() {
        return taskList;
    }

    public void registerDownloadingListRefresher(ListViewRefresher refresher) {
        mDownloadingRefresher = refresher;
    }

    public void registerDownloadedListRefresher(ListViewRefresher refresher) {
        mDownloadedRefresher = refresher;
    }

    /**
     * Does nothing for null or unknown tasks. When a downloading-list refresher is registered, the
     * removal is delegated to it and taskList is not touched here.
     */
    public void remove(DownloadTask task) {
        if (task == null || taskList.contains(task) == false)
            return;

        if (mDownloadingRefresher != null)
            mDownloadingRefresher.remove(task);
        else
            taskList.remove(task);
    }

    /**
     * Called with a task's new state. First it saves the status, matching apk tasks by name and
     * version code and other tasks by their entity id. Then only FINISH, REMOVE and REMOVE_UNSTART
     * change anything else.
     */
    public synchronized void sendNotify(int state, DownloadTask task) {
        // 任务完成,删除notify和list中的任务,然后加入已下载列表
    	if (task instanceof ApkDownloadTask) {
    		changeStatusTo((ApkDownloadTask)task, state);
    	} else {
    		changeStatusTo(task.getDownloadMessageEntity().getId(), state);
    	}
        
        switch (state) {
        case TASK_FINISH:
            // A task that was cancelled still gets its finished status saved above, but stays in
            // the list with no notification and no size update.
            if (task.isCancel() == false) {
                if (mDownloadedRefresher != null) mDownloadedRefresher.refreshListView(null, null, null);

                showNotification(task);
                remove(task);
                // Writes the final file size into both size and progress, so the finished row
                // reads as fully downloaded.
                changeFileSize(task.getFileSize(), task.getId());// 下载完成时更新size
            }

            break;
        case TASK_REMOVE:
            remove(task);
            deleteFromDB(task.getId());
            break;
        case TASK_REMOVE_UNSTART:
            remove(task);
            deleteFromDB(task.getId());
            break;
        default:
            break;
        }
    }

    /**
     * Returns false when external storage is not mounted. Otherwise it compares free bytes,
     * counted as available blocks times block size, with the task's file size. For example, 1000
     * blocks of 4096 bytes is 4,096,000 bytes, which is not enough for a 5,000,000-byte file.
     */
    private boolean hasEnoughSpaceOnSD(DownloadTask task) {

        boolean hasEnough = false;
        Log.i("AicoMail", "DownloadManager detect if the sdcard has enough space");
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            long blockSize = sf.getBlockSize();
            long availCount = sf.getAvailableBlocks();
            Log.i("AicoMail", "DownloadManager the sdcard has " + availCount
                    * blockSize + " bytes left");

            // The test is strict, so free space exactly equal to the file size counts as not
            // enough.
            if ((availCount * blockSize) > task.getFileSize()) hasEnough = true;
        }

        return hasEnough;
    }

    /**
     * Returns the path column of the row whose _id equals id, or null when there is no context to
     * open the store.
     */
    public String getFilePath(long id) {
        if (mDownloadStore == null) if (mContext == null) return null;
        else {
            mDownloadStore = new DownloadStore(mContext);
            mDownloadStore.open();
        }

        Cursor cursor = mDownloadStore
                .query(new String[] {
                        "status",
                        "name",
                        "message_id",
                        "path" },
                        "_id = " + id,
                        null,
                        null);
        String fromPath = null;

        if (cursor != null) {
            cursor.moveToFirst();
            fromPath = cursor
                    .getString(cursor
                            .getColumnIndex("path"));

            cursor.close();
        }

        return fromPath;
    }

    /**
     * Deletes the single row whose _id matches. The in-memory list is left unchanged.
     */
    public void deleteFromDB(long id) {
        if (mDownloadStore == null) if (mContext == null) return;
        else {
            mDownloadStore = new DownloadStore(mContext);
            mDownloadStore.open();
        }

        mDownloadStore.delete("_id = ? ",
                new String[] { String.valueOf(id) });
    }

    /**
     * Deletes every row stored under the account id, whatever its status.
     */
    public void deleteByAccount(String accountID) {
        if (mDownloadStore == null) if (mContext == null) return;
        else {
            mDownloadStore = new DownloadStore(mContext);
            mDownloadStore.open();
        }

        mDownloadStore
                .delete("account_id"
                        + " = ? ", new String[] { String.valueOf(accountID) });
    }

    /**
     * 此方法用于添加到下载队列时，保存下载的信息到数据库
     * 
     * @param task
     * @return
     */
    public long saveToDB(DownloadTask task) {
        Log.i("AicoMail", "DownloadManager save task info to db---------------");
        ContentValues value = new ContentValues();
        value.put("name", task.getDownloadMessageEntity().getFileName());
        value.put("size", task.getDownloadMessageEntity().getFileSize());
        value.put("imgpath", task.getDownloadMessageEntity().getImage());
        value.put("message_id", task.getDownloadMessageEntity().getMessageID());

        String fileName = task.getDownloadMessageEntity().getFileName();
        // 设置保存到手机的文件名
        fileName = FileUtils.getFileName(fileName);
        task.getDownloadMessageEntity().setSaveFileName(fileName);
        value.put("path",
                DOWNLOAD_PATH + fileName);
        // do not directly download, change status to wait
        value.put("status", TASK_WAIT);
        value.put("progress", -1);
        value.put("account_id", task.getDownloadMessageEntity().getAccountID());
        value.put("floder", task.getDownloadMessageEntity().getFolder());
        value.put("attachmentIndex", task.getDownloadMessageEntity().getIndex());
        value.put("attachment_id", task.getDownloadMessageEntity().getAttachmentID());

        return mDownloadStore.insert(value);
    }

    /**
     * Before inserting, it deletes any finished row with the same name, so downloading an apk
     * again replaces its old finished record instead of adding a second one. Unfinished rows with
     * that name are not checked. The new row starts as waiting, with progress -1, and keeps the
     * URL and version code that init later reads back.
     */
    public synchronized long saveToDB(ApkDownloadTask task) {
        boolean existTask = false;
        Cursor cursor = mDownloadStore
                .query(new String[] {},
                        "name = ? AND "
                                + "status"
                                + " in ( "
                                + TASK_FINISH
                                + ")",
                        new String[] { String.valueOf(task.getFileName()) }, null);

        if (cursor != null) {
        	existTask = (cursor.getCount() > 0);
            cursor.close();
        }
        
        if (existTask) {
        	mDownloadStore.delete("name = ? AND "
                        + "status"
                        + " in ( "
                        + TASK_FINISH
                        + ")", new String[] { String.valueOf(task.getFileName()) });
        }
        ContentValues value = new ContentValues();

        value.put("name", task.getFileName());
        value.put("size", task.getFileSize());
        value.put("imgpath", task.getImage());
        value.put("versioncode", task.getFileversion());

        String fileName = task.getFileName();

        value.put("path",
                DOWNLOAD_PATH + fileName);
        // do not directly download, change status to wait
        value.put("status", TASK_WAIT);
        value.put("progress", -1);
        value.put("icon_id", task.getImageId());
        value.put("download_url", task.getUrlString());
        
        return mDownloadStore.insert(value);
    }

    /**
     * 此方法用于在正常下载流程中改变状态
     * 
     * @param id
     * @param status
     */
    public void changeStatusTo(long id, int status) {
        if (mDownloadStore == null) if (mContext == null) return;
        else {
            mDownloadStore = new DownloadStore(mContext);
            mDownloadStore.open();
        }

        ContentValues value = new ContentValues();

        value.put("status", status);

        switch (status) {
        case TASK_FINISH:// 改为已完成，更新时间到数据库
            Calendar c = Calendar.getInstance();
            // Calendar.HOUR runs from 0 to 11, so a task finished at 2:05 PM is stored as "2:05
            // PM", and one finished at 12:07 PM as "0:07 PM".
            int hour = c.get(Calendar.HOUR);
            int minute = c.get(Calendar.MINUTE);
            String minuteStr = "";
            // Pads one-digit minutes: minute 5 becomes "05", while minute 42 gets no prefix.
            if (minute < 10) minuteStr = "0";

            String hourSuffix = "";
            if (c.get(Calendar.AM_PM) == Calendar.AM) hourSuffix = "AM";
            else hourSuffix = "PM";

            value.put("time",
                    hour + ":" + minuteStr + minute + " " + hourSuffix);
            break;

        }

        mDownloadStore
                .update(value, "_id = ? ", new String[] { String
                        .valueOf(id) });

    }

    /**
     * 显示下载完成通知
     * 
     * @param task
     */
    @SuppressWarnings("deprecation")
    private void showNotification(DownloadTask task) {
        // Without a context no notification can be built, so completion only updates the database
        // and list.
        if (mContext == null) {
            System.out.println("context is null");
            return;
        }

        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        CharSequence tickerText = mContext.getText(R.string.download_notification);        
        // Built with the older Notification constructor and setLatestEventInfo, so the deprecation
        // warning is suppressed on the method.
        Notification notification = new Notification(R.drawable.adv_download,
                tickerText    ,
                System.currentTimeMillis());
        notification.flags = Notification.FLAG_AUTO_CANCEL;// 点击后自动取消
        // The PendingIntent to launch our activity if the user selects this
        // notification
        Intent intent = new Intent(mContext, DownloadManagerActivity.class);
        // Tapping the notification opens DownloadManagerActivity. Every completion notification
        // shares request code 0, and FLAG_UPDATE_CURRENT refreshes that shared intent.
        PendingIntent contentIntent = PendingIntent.getActivity(mContext,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Set the info for the views that show in the notification panel.
        CharSequence contentText = mContext.getText(R.string.download_click_notify);
        notification.setLatestEventInfo(mContext,
                task.getFileName(),
                contentText,
                contentIntent);

        // Send the notification.
        nm.notify((int) System.currentTimeMillis(), notification);
    }

    /**
     * Stores the downloaded length in the progress column of the row with this _id.
     */
    public void setProgress(long length, long id) {
        if (mDownloadStore == null) if (mContext == null) return;
        else {
            mDownloadStore = new DownloadStore(mContext);
            mDownloadStore.open();
        }

        ContentValues value = new ContentValues();

        value.put("progress", length);

        mDownloadStore
                .update(value, "_id = ? ", new String[] { String
                        .valueOf(id) });
    }

    /**
     * Used on completion to record the real size. It writes the same value to size and progress,
     * so progress equals size for a finished row.
     */
    public void changeFileSize(long newSize, long id) {
        if (mDownloadStore == null) if (mContext == null) return;
        else {
            mDownloadStore = new DownloadStore(mContext);
            mDownloadStore.open();
        }

        ContentValues value = new ContentValues();

        value.put("size", newSize);
        value.put("progress", newSize);

        mDownloadStore
                .update(value, "_id = ? ", new String[] { String
                        .valueOf(id) });
    }

    /**
     * Replaces only the stored path of the row with this _id.
     */
    public void changeFilePath(String newName, long id) {
        if (mDownloadStore == null) if (mContext == null) return;
        else {
            mDownloadStore = new DownloadStore(mContext);
            mDownloadStore.open();
        }

        ContentValues value = new ContentValues();

        value.put("path", newName);

        mDownloadStore
                .update(value, "_id = ? ", new String[] { String
                        .valueOf(id) });
    }

    /**
     * Empties the in-memory list and then issues a delete with no selection and no arguments
     * against the download table.
     */
    public void removeAll() {
        if (mDownloadStore == null) if (mContext == null) return;
        else {
            mDownloadStore = new DownloadStore(mContext);
            mDownloadStore.open();
        }

        taskList.clear();
        mDownloadStore.delete(null, null);
    }

    /**
     * Passes the query straight to the store, and the caller owns and must close the returned
     * cursor. The store must already be open, because this method does not open it lazily.
     */
    public Cursor query(String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        Cursor c = mDownloadStore.query(projection,
                selection,
                selectionArgs,
                sortOrder);

        return c;
    }

    public MessagingController getmController() {
        return mController;
    }

    public void setController(MessagingController mController) {
        this.mController = mController;
    }

    /**
     * Supplying a context lets an instance built by the no-argument constructor open the store on
     * the next lazily opening call.
     */
    public void setContext(Context context) {
        this.mContext = context;
    }

    /**
     * Refuses a task with no URL. Otherwise it marks the task paused, checks free space and only
     * then adds it, refreshes the downloading list and inserts the row. The returned id is set on
     * the task before the status is written, and the download starts immediately. Returns true
     * only when the task was started.
     */
    public synchronized boolean addDownloadTask(Activity context, ApkDownloadTask task,
            boolean isDownloaded) {
        Log.i("AicoMail", "DownloadManager.addDownloadTask()");
        if (task.getUrlString() == null) {
            Toast.makeText(mContext, "URL不可用", Toast.LENGTH_SHORT).show();
            return false;
        }

        task.setDownloadState(DownloadState.PAUSE);
        // 检查空间是否足够
        if (hasEnoughSpaceOnSD(task)) {
            taskList.add(task);
            if (mDownloadingRefresher != null) mDownloadingRefresher.refreshListView();
            // 保存到数据库
            long id = saveToDB(task);
            task.setId(id);
            // Status is written by name and version code, not by the new id, using the apk
            // overload of changeStatusTo.
            changeStatusTo(task, TASK_WAIT);
            //直接下载apk
            task.start(false);
            Toast.makeText(mContext,
                    R.string.dsmnote_begin_download,
                    Toast.LENGTH_SHORT).show();
            return true;
        } else {
            Toast.makeText(mContext,
                    R.string.download_not_enough_space,
                    Toast.LENGTH_SHORT).show();

            return false;
        }
    }

    /**
     * 此方法用于在正常下载流程中改变状态
     * 
     * @param task
     * @param status
     */
    public synchronized void changeStatusTo(ApkDownloadTask task, int status) {
        if (mContext == null) return;

        ContentValues value = new ContentValues();
        // A rename is written only when the renamed name is non-empty and differs from the
        // original; the row is matched by either the original or the renamed name.
        if (!task.getRenamedName().equals("") && !task.getRenamedName().equals(task.getFileName())){
            value.put("name", task.getRenamedName());
            Log.i("rename",task.getRenamedName());            
        }
        // Size is refreshed with each status change, so the stored size follows the task's latest
        // known file size.
        value.put("size", task.getFileSize());
        value.put("status", status);
        
        switch (status) {
        case TASK_FINISH:// 改为已完成，更新时间到数据库
            Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR);
            int minute = c.get(Calendar.MINUTE);
            String minuteStr = "";
            if (minute < 10) minuteStr = "0";

            String hourSuffix = "";
            if (c.get(Calendar.AM_PM) == Calendar.AM) hourSuffix = "AM";
            else hourSuffix = "PM";

            value.put("time",
                    hour + ":" + minuteStr + minute + " " + hourSuffix);
            break;

        }
           mDownloadStore
                .update(value, "(name = ? OR name = ?) AND "+
            		"versioncode" +" = ?", 
            		new String[] { task.getFileName() , task.getRenamedName(), task.getFileversion()});

    }

    /**
     * synchronized, so concurrent first calls cannot each create a pool. A null thread is only
     * logged and never submitted.
     */
    public synchronized void excute(ApkDownloadTask.DownloadThread downloadThread) {
        if (fixedThreadPool == null) {
            fixedThreadPool = Executors.newFixedThreadPool(MAX_TASK_NUM);
        }

        if (fixedThreadPool != null && downloadThread != null) {
            fixedThreadPool.execute(downloadThread);
        } else if (downloadThread == null) {
            Log.d("AicoMail", "DownloadManager downloadThread is null");
        }
    }
}
