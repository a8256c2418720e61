package com.huawei.dsm.mail.download;

import android.util.Log;

import com.huawei.dsm.mail.advanced.DownloadMessageEntity;

/**
 * Stands in for the first commit's download/EasDownloadTask.java (Exchange attachments) while the
 * Exchange store it fetches through is out of the build: DownloadManager names the class. An
 * Exchange attachment task ends at once with an error. Delete this file when
 * src/main/java/.../download/EasDownloadTask.java comes into the build.
 */
public class EasDownloadTask extends DownloadTask {

    public EasDownloadTask(DownloadMessageEntity entity) {
        super(entity);
    }

    @Override
    public void start(boolean isDownloaded) {
        Log.w("AicoMail", "EasDownloadTask: the Exchange store is not in this build");
        setCurrentMessage(ERROR);
    }

    @Override
    public void cancel() {
        cancel = true;
        DownloadManager.getInstance().sendNotify(DownloadManager.TASK_REMOVE, this);
        currentMessage = CANCEL;
    }
}
