/*
 * Downloads one byte range of the shared target file on its own thread for ApkDownloadTask. run()
 * follows a chain of stages (connect, open the input stream, open and seek the file, read) in
 * which each stage calls the next on success. A failed stage retries itself after a three-second
 * pause, up to five times per counter. currentPos survives retries, so a reconnect resumes at the
 * first unwritten byte when the server supports ranges. Results reach the parent through
 * notifyFinished, notifyCancel or notifyDownloadError, and run() then closes the streams.
 */
package com.huawei.dsm.mail.download;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 
 * 类描述：下载子线程，负责下载文件的一段
 */
public class DownloadChildThread extends Thread {
    /**
     * 正常
     */
    private static final int NORMAL = 0;
    /**
     * 连接错误
     */
    private static final int CONNECT_ERROR = 1;
    /**
     * 获取文件流错误
     */
    private static final int GET_INPUTSTREAM_ERROR = 2;
    /**
     * 创建文件错误
     */
    private static final int CREATE_FILE_ERROR = 3;
    /**
     * 读文件错误
     */
    private static final int READ_INPUTSTREAM_ERROR = 4;
    /**
     * 获取连接错误时的错误允许个数
     */
    private static final int ALLOW_GET_CONNECTION_ERROR_TIMES = 5;
    /**
     * 获取输入流错误时的错误允许个数
     */
    private static final int ALLOW_GET_INPUTSTREAM_ERROR_TIMES = 5;
    /**
     * 创建文件重试次数
     */
    private static final int ALLOW_CREATE_FILE_ERROR_TIMES = 5;
    /**
     * 缓冲区大小
     */
    private static final int BUFFER_SIZE = 1024;
    /**
     * 标签TAG
     */
    private static final String TAG = DownloadChildThread.class.getSimpleName();
    /**
     * URL对象
     */
    private URL url;
    /**
     * apk保存文件
     */
    private File file;
    /**
     * 完整文件大小
     */
    private int length;
    /**
     * 开始位置
     */
    private int startPos;
    /**
     * 结束位置
     */
    private int endPos;
    /**
     * 当前位置
     */
    private int currentPos;
    /**
     * 父线程ApkDownloadTask引用
     */
    private ApkDownloadTask task;
    /**
     * 描述是否取消
     */
    private boolean cancel;
    /**
     * 线程状态
     */
    private int threadState = 0;
    /**
     * URL连接对象
     */
    private HttpURLConnection conn;
    /**
     * 缓冲流
     */
    private BufferedInputStream inputStream = null;
    /**
     * 随机读写流
     */
    private RandomAccessFile raFile = null;
    /**
     * 错误统计（连接、读、创建文件）
     */
    private int getConnectionError, readInputStreamError, createFileError;
    /**
     * 获取inputstream错误
     */
    private int getInputStreamError;
    /**
     * 是否支持断点续传
     */
    private boolean supportBreakpoints;

    /**
     * 
     * 描述：构造器
     * @param task 子任务
     * @param url URL链接
     * @param startPos 开始下载位置
     * @param endPos 结束位置
     * @param file 保存文件
     * @param fileSize 文件大小
     * @param isSupportBreakPoint 是否支持断点续传
     */
    public DownloadChildThread(ApkDownloadTask task, URL url, int startPos, int endPos,
            File file, int fileSize, boolean isSupportBreakPoint) {
        // startPos is inclusive and endPos exclusive. fileSize is the length of the whole file,
        // used to tell whether this is the final slice.
        this.url = url;
        this.startPos = startPos;
        this.endPos = endPos;
        this.length = fileSize;
        this.file = file;
        this.task = task;
        supportBreakpoints = isSupportBreakPoint;
    }

    /**
     * 
     * 描述：获取url链接
     */
    private void getConnection() {
        // Each stage checks the flag set by cancel() before doing work, so a cancel takes effect
        // at the next stage boundary or read.
        if (cancel) {
            task.notifyCancel(this);
            return;
        }
        try {
            Log.i("AicoMail", TAG + ".getConnection() start connect");
            conn = (HttpURLConnection)url.openConnection();
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setConnectTimeout(20 * 1000);
            conn.setReadTimeout(30 * 1000);
            conn.setAllowUserInteraction(true);
            // On the first call currentPos is still 0, so it jumps to startPos. On a reconnect
            // after a read error it already points past the written bytes and is kept.
            if (currentPos <= startPos) {
                currentPos = startPos;
            }
            if (supportBreakpoints) {
                // HTTP Range ends are inclusive, so the final slice asks for bytes up to length -
                // 1, the last byte of the file. Other slices request through endPos itself.
                // Example: for slice [0, 1,000,000) of a 3,000,001-byte file, the header is
                // bytes=0-1000000.
                int range = (endPos == length ? endPos - 1 : endPos);
                conn.setRequestProperty("Range", "bytes=" + currentPos + "-" + range);
                Log.d("AicoMail", TAG + "content length:" + conn.getContentLength());
            } else {
                // Without range support the server sends the whole body from byte 0, so any
                // partial progress is dropped and writing restarts at startPos, which is 0 for the
                // single worker used in that mode.
                currentPos = startPos;
            }
        } catch (IOException e) {
            Log.e("AicoMail", TAG + ".getConnection() IOException: " + e.toString());
            // Five extra attempts are allowed. Each retry runs the rest of the chain itself, so
            // this frame only returns afterwards.
            if (getConnectionError < ALLOW_GET_CONNECTION_ERROR_TIMES) {
                getConnectionError++;
                rest(3000);
                getConnection();
            } else {
                //设置线程状态为连接错误
                setThreadState(CONNECT_ERROR);
                task.notifyDownloadError(this, ApkDownloadTask.CONNECT_TIMEOUT_ERROR);
            }
            return;
        }
        // The stages run as nested calls, so the whole download happens inside this call on the
        // worker's own thread.
        getInputStream();
    }

    /**
     * 
     * 描述：建立输入流
     */
    private void getInputStream() {
        if (cancel) {
            task.notifyCancel(this);
            return;
        }
        // On a reconnect the stream from the previous connection is closed before the new one
        // replaces it.
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            inputStream = new BufferedInputStream(conn.getInputStream());
        } catch (IOException e) {
            Log.e("AicoMail", TAG + ".getInputStream() IOException: " + e.toString());
            if (getInputStreamError < ALLOW_GET_INPUTSTREAM_ERROR_TIMES) {
                getInputStreamError++;
                rest(3000);
                getInputStream();
            } else {
                //设置线程状态为获取流错误
                setThreadState(GET_INPUTSTREAM_ERROR);
                task.notifyDownloadError(this, ApkDownloadTask.READ_INPUTSTREAM_ERROR);
            }
            return;
        }
        createRandomAccessFile();
    }

    /**
     * 
     * 描述：建立文件随机读写对象
     */
    private void createRandomAccessFile() {
        if (cancel) {
            task.notifyCancel(this);
            return;
        }
        // The file handle is opened once and reused across reconnects. Only the seek below is
        // repeated to place writes at currentPos.
        if (raFile == null) {
            try {
                raFile = new RandomAccessFile(file, "rw");
            } catch (FileNotFoundException e) {
                Log.e("AicoMail", TAG + ".createRandomAccessFile() FileNotFoundException: "
                        + e.toString());
                if (createFileError < ALLOW_CREATE_FILE_ERROR_TIMES) {
                    createFileError++;
                    rest(3000);
                    createRandomAccessFile();
                } else {
                    //设置线程状态为创建文件错误
                    setThreadState(CREATE_FILE_ERROR);
                    task.notifyDownloadError(this, ApkDownloadTask.CREATE_FILE_ERROR);
                }
                return;
            }
        }
        try {
            // Seeking to currentPos lets several workers write their own regions of the same file
            // at once. An earlier write beyond the current end of the file leaves a gap that the
            // other slices fill in.
            raFile.seek(currentPos);
        } catch (IOException e) {
            Log.e("AicoMail", TAG + " seek to position error: " + e.toString());
            task.notifyDownloadError(this, ApkDownloadTask.CREATE_FILE_ERROR);
            return;
        }
        readInputStream();
    }

    /**
     * 
     * 描述：读文件流
     */
    private void readInputStream() {
        if (cancel) {
            return;
        }
        byte[] buffer = new byte[BUFFER_SIZE];
        try {
            Log.i("AicoMail", TAG + ".readInputStream() " + "start download");
            // 持续写文件直到下载完成或者因为有某种因素终止
            while (currentPos < endPos && !cancel) {
                // Reads up to 1,024 bytes, and the whole chunk is written before the position
                // check. Example: with endPos 1,000,000 and currentPos 999,990, a full read
                // advances currentPos to 1,001,014 and ends the loop.
                int len = inputStream.read(buffer, 0, buffer.length);
                // End of stream before endPos means the server sent less than this slice needed.
                // That is reported as a length error, without retrying.
                if(len == -1){
                    Log.e("AicoMail", TAG + ".readInputStream() len == -1 current position: " + currentPos);
                    task.notifyDownloadError(this, ApkDownloadTask.FILE_LENGTH_ERROR);
                    return;
                }
                raFile.write(buffer, 0, len);
                currentPos += len;
            }
            if (cancel) {
                task.notifyCancel(this);
                return;
            }
        } catch (IOException e) {
            Log.i("AicoMail", TAG + ".readInputStream() IOException: " + e.toString());
            // Read failures allow five retries. The connection and stream counters are reset so
            // every reconnect gets its own five attempts, and the new connection resumes from
            // currentPos.
            if (readInputStreamError < ALLOW_GET_CONNECTION_ERROR_TIMES) {
                readInputStreamError++;
                rest(3000);
                getConnectionError = 0;
                getInputStreamError = 0;
                getConnection();
            } else {
                //设置线程状态为读数据流错误
                setThreadState(READ_INPUTSTREAM_ERROR);
                task.notifyDownloadError(this, ApkDownloadTask.READ_INPUTSTREAM_ERROR);
            }
            return;
        }
        // 没有经历异常情况，应该是读取数据完毕了，通知任务任务完成
        task.notifyFinished(this);
    }

    @Override
    public void run() {
        // getConnection only returns after the chain has finished, failed or been cancelled. The
        // streams are therefore closed only once this worker is done.
        getConnection();
        try {
            if (inputStream != null) {
                inputStream.close();
            }
            if (raFile != null) {
                raFile.close();
            }
        } catch (IOException e) {
            Log.e("AicoMail", TAG + ".run() IOException: " + e.toString());
        }
    }

    /**
     * 
     * 描述：取得已下载大小
     * @return int 类型，若异常则为负
     */
    public int getDownloadedSize() {
        // Bytes written by this worker. Before getConnection moves currentPos to startPos, this is
        // negative for any slice that does not start at 0.
        return currentPos - startPos;
    }

    /**
     * 
     * 描述：取得下载线程状态
     * @return int 类型
     */
    public int getDownloadState() {
        return threadState;
    }

    /**
     * 
     * 描述：设置线程状态
     * @param state 状态
     */
    public void setThreadState(int state) {
        threadState = state;
    }

    /**
     * 
     * 描述：线程暂停
     * @param mill 毫秒
     */
    private void rest(long mill) {
        try {
            Thread.sleep(mill);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 
     * 描述：线程取消
     */
    public void cancel() {
        // Only raises the flag; the worker stops at its next check, and a blocking read or a retry
        // pause has to complete first.
        cancel = true;
    }
}
