package com.huawei.dsm.mail.download.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import com.huawei.dsm.mail.download.DownloadTask;

/**
 * A download task's data as it is read: the task is told how many bytes have come, and a
 * cancel of the task ends the reading with an IOException.
 */
public class TaskInputStream extends FilterInputStream {

    private final DownloadTask mTask;

    private long mCount;

    public TaskInputStream(InputStream in, DownloadTask task) {
        super(in);
        mTask = task;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        // Checked before each block, so a cancel takes effect at the next read rather than
        // mid-block.
        if (mTask.isCancel()) {
            throw new IOException("Download cancelled");
        }
        int n = super.read(b, off, len);
        if (n > 0) {
            // The task gets the running total, not this read's count; the end of data (-1) changes
            // nothing.
            mCount += n;
            mTask.setDownloadedSize(mCount);
        }
        return n;
    }
}
