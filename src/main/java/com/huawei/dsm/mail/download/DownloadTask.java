package com.huawei.dsm.mail.download;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.huawei.dsm.mail.R;
import com.huawei.dsm.mail.advanced.DownloadMessageEntity;
import com.huawei.dsm.mail.controller.MessagingController;
import com.huawei.dsm.mail.download.util.DownloadProgressListener;
import com.huawei.dsm.mail.provider.AttachmentProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 *download task base class
 */
public abstract class DownloadTask {

    /**
     * MESSAGE
     */
    public static final int REFRESH_PROGRESS = 0;// refresh progress message

    public static final int ERROR = 1;// error message

    public static final int CONNECT = 2;// connecting message

    public static final int RETRY = 3;// retry message

    public static final int FINISH = 4;// finish message

    public static final int CANCEL = 5;// cancel message

    public static final int COPY_FAILED = 6;// copy failed message

    public static final int STORAGE_LOW = 7;// storage low message

    public static final int SAVE_TO_FILE_FAILED = 8;// save to file failed message

    // refresh progress listener
    protected DownloadProgressListener mDownloadProgressListener;

    /**
     * Bytes copied so far, updated after each buffer so progress can be read while the copy runs.
     */
    protected long mDownloadedSize = 0;

    protected int index = 0;

    protected int currentMessage = CONNECT;

    // download message entity
    protected DownloadMessageEntity downloadMessageEntity;

    /**
     * Polled between buffer reads in copyFile(); setting it stops the copy after the current
     * buffer.
     */
    protected boolean cancel;

    // controller
    protected MessagingController mController;

    /**
     * id
     */
    private long id;

    /**
     * Context
     */
    protected Context mContext;

    /**
     * Construction 
     */
    public DownloadTask() {
        super();
    }

    /**
     * Construction 
     * 
     * @param downloadMessageEntity DownloadMessageEntity
     */
    public DownloadTask(DownloadMessageEntity downloadMessageEntity) {
        super();
        this.downloadMessageEntity = downloadMessageEntity;
    }

    /**
     * setProgressListener
     * 
     * @param progressListener DownloadProgressListener
     */
    public void setProgressListener(DownloadProgressListener progressListener) {
        this.mDownloadProgressListener = progressListener;
        // Resets the displayed progress to 0 at once; a null listener throws here.
        progressListener.setProgress(0);
    }

    /**
     * get DownloadProgressListener
     * 
     * @return mDownloadProgressListener
     */
    public DownloadProgressListener getDownloadProgressListener() {
        return mDownloadProgressListener;
    }

    /**
     * get CurrentMessage
     * 
     * @return currentMessage
     */
    public int getCurrentMessage() {
        return currentMessage;
    }

    /**
     * get index
     * 
     * @return index
     */
    public int getIndex() {
        return index;
    }

    /**
     * set index
     * 
     * @param index
     */
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * get DownloadMessageEntity
     * 
     * @return DownloadMessageEntity
     */
    public DownloadMessageEntity getDownloadMessageEntity() {
        return downloadMessageEntity;
    }

    /**
     * Set DownloadMessageEntity
     * 
     * @param downloadMessageEntity DownloadMessageEntity
     */
    public void setDownloadMessageEntity(
            DownloadMessageEntity downloadMessageEntity) {
        this.downloadMessageEntity = downloadMessageEntity;
    }

    /**
     * get Cancel
     * 
     * @return cancel
     */
    public boolean isCancel() {
        return cancel;
    }

    /**
     * Set Cancel
     * 
     * @param cancel boolean
     */
    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    /**
     * Get MessagingController
     * 
     * @return MessagingController
     */
    public MessagingController getController() {
        return mController;
    }

    /**
     * Set MessagingController
     * 
     * @param controller MessagingController
     */
    public void setController(MessagingController controller) {
        this.mController = controller;
    }

    /**
     * Set CurrentMessage
     * 
     * @param currentMessage int
     */
    public void setCurrentMessage(int currentMessage) {
        this.currentMessage = currentMessage;
    }

    /**
     * get DownloadedSize
     * 
     * @return mDownloadedSize
     */
    public long getDownloadedSize() {
        return mDownloadedSize;
    }

    /**
     * set DownloadedSize
     * 
     * @param mDownloadedSize long
     */
    public void setDownloadedSize(long mDownloadedSize) {
        this.mDownloadedSize = mDownloadedSize;
    }

    /**
     * get Context
     * 
     * @return Context
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * Set Context
     * 
     * @param mContext Context
     */
    public void setContext(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Handler
     */
    private Handler mHandler = new Handler() {
        // Created on the thread that builds the task; COPY_FAILED marks the task as ERROR, has the
        // manager remove it (list entry and database row) and shows a toast, so mContext must be
        // set before a copy can fail.
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case COPY_FAILED:
                setCurrentMessage(ERROR);
                DownloadManager.getInstance().sendNotify(DownloadManager.TASK_REMOVE,
                        DownloadTask.this);
                Toast.makeText(
                        mContext,
                        mContext.getString(R.string.message_view_status_attachment_not_saved),
                        Toast.LENGTH_LONG).show();
                break;
            default:
                break;
            }
        };
    };

    /**
     * copyFile
     * 
     * @return boolean
     * @throws IOException IOException
     */
    public boolean copyFile() throws IOException {
        InputStream input = null;
        OutputStream output = null;
        try {
            File downLoadPath = new File(DownloadManager.DOWNLOAD_PATH);
            // Both the parent and the download folder are created if missing, so the target file
            // can be created below.
            if (!downLoadPath.getParentFile().exists()) {
                downLoadPath.getParentFile().mkdirs();
            }
            if (!downLoadPath.exists()) {
                downLoadPath.mkdir();
            }

            File file = new File(DownloadManager.DOWNLOAD_PATH
                    + downloadMessageEntity.getSaveFileName());
            String basePath = downLoadPath.getCanonicalPath() + File.separator;
            // The save name is joined onto the download folder; comparing canonical paths rejects
            // names such as "../x" that would land outside it, and the rejection takes the
            // COPY_FAILED path.
            if (!file.getCanonicalPath().startsWith(basePath)) {
                throw new IOException("Invalid file name");
            }
            if (!file.exists()) {
                file.createNewFile();
            }

            String uri = downloadMessageEntity.getContentUri();
            if (uri != null && uri.startsWith("file://")) {
                // 创建文件输入流
                File inputfile = new File(uri.substring("file://".length()));
                input = new FileInputStream(inputfile);
            } else {
                Uri attachmentUri = AttachmentProvider.getAttachmentUri(
                        downloadMessageEntity.getAccount(),
                        downloadMessageEntity.getAttachmentID());
                input = mContext.getContentResolver().openInputStream(attachmentUri);

            }

            // 创建文件输出流
            output = new FileOutputStream(file);
            // 通过流读写附件内容
            currentMessage = REFRESH_PROGRESS;
            // Copies in 1024-byte chunks; for example after three full reads and one read of 200
            // bytes the downloaded size is 3272.
            byte[] buffer = new byte[1024];
            long outSize = 0;
            int length = 0;
            // a cancelled copy stops reading and is still flushed
            while (!isCancel()) {
                length = input.read(buffer);
                if (length == -1) {
                    break;
                }
                outSize = outSize + length;
                setDownloadedSize(outSize);
                output.write(buffer, 0, length);
            }
            // A cancelled copy still flushes and returns true, so the caller cannot tell it apart
            // from a finished one by the result alone.
            output.flush();
        } catch (IOException e) {
            // Any IOException, including the path check above, is reported through the handler and
            // turned into a false result instead of being thrown.
            Message msg = new Message();
            msg.what = COPY_FAILED;
            mHandler.sendMessage(msg);
            return false;
        } finally {
            // 关闭流
            if (output != null) {
                // Output is closed before input; an IOException from close is thrown to the
                // caller, unlike errors during the copy.
                output.close();
            }
            if (input != null) {
                input.close();
            }
        }
        return true;
    }

    /**
     * getFileSize
     * 
     * @return long
     */
    public long getFileSize() {
        return downloadMessageEntity.getFileSize();
    }

    /**
     * getFileName
     * 
     * @return String
     */
    public String getFileName() {
        return downloadMessageEntity.getFileName();
    }

    /**
     * getFileSizeWithUnit
     * 
     * @return String
     */
    public String getFileSizeWithUnit() {
        return downloadMessageEntity.getFileSizeWithUnit();
    }

    /**
     * 取id
     * 
     * @return 返回 id
     */
    public long getId() {
        return id;
    }

    /**
     * 设置 id
     * 
     * @param id 要设置的 id
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * start
     * 
     * @param refeshProgress boolean
     */
    public abstract void start(boolean refeshProgress);

    /**
     * cancel
     */
    public abstract void cancel();
}
