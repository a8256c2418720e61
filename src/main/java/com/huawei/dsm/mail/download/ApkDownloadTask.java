/*
 * Downloads one APK over HTTP into DownloadManager.DOWNLOAD_PATH, splitting large files across
 * child threads. A constructor fixes the file name and builds the URL. start() hands an inner
 * DownloadThread to DownloadManager; it probes for Range support, reads the length, creates a
 * uniquely named empty file, starts one or THREAD_NUM DownloadChildThread workers and blocks on
 * mWaitLatch. Workers report through notifyFinished, notifyCancel or notifyDownloadError: each
 * finished slice counts the latch down once, while a cancel or an error drains it, and the last
 * finished slice fires the FINISH status, the manager notice and the listener.
 */
package com.huawei.dsm.mail.download;

import android.util.Log;

import com.huawei.dsm.mail.DSMMail;
import com.huawei.dsm.mail.advanced.DownloadState;
import com.huawei.dsm.mail.advanced.HttpServerResultEntity;
import com.huawei.dsm.mail.download.util.DownloadTaskListener;
import com.huawei.dsm.mail.download.util.FileInfo;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * 类描述： apk下载任务描述类
 *
 */
public class ApkDownloadTask extends DownloadTask {
    /**
     * 更新错误返回码--------连接超时
     */
    public static final int CONNECT_TIMEOUT_ERROR = 1;
    /**
     * 更新错误返回码--------创建文件错误
     */
    public static final int CREATE_FILE_ERROR = 7;
    /**
     * 更新错误返回码--------读数据流错误
     */
    public static final int READ_INPUTSTREAM_ERROR = 8;
    /**
     * 更新错误返回码--------长度错误
     */
    public static final int FILE_LENGTH_ERROR = 9;
    /**
     * 重试次数，超过该值报连接超时错误
     */
    private static final int MAX_TRY_TIMES = 5;
    /**
     * LOG标签
     */
    private static final String TAG = "DownloadApkTask";
    /**
     * 下载线程数，默认值
     */
    private static final int THREAD_NUM = 3;
    /**
     * 下载URL地址
     */
    private URL mDownloadURL;
    /**
     * apk文件名
     */
    private String mFilename = "";
    /**
     * 重命名后的apk名字
     */
    private String rename = "";
    /**
     * apk版本号
     */
    private String mFileversion = "";
    /**
     * apk图标
     */
    private String mImage = "";
    /**
     * apk包体大小，带单位字符串
     */
    private String mFilesizeWithUnit = "";
    /**
     * apk图标id
     */
    private int mImageId = 0;
    /**
     * 文件包体大小
     */
    private long mFilesize;
    /**
     * Both constructors clear this flag, so the name taken from the constructor arguments stays in
     * use. While it is set, run() takes the saved name from the server URL path instead.
     */
    private boolean toGetName = true;
    /**
     * 下载线程（父）
     */
    private DownloadThread mDownloadThread;
    /**
     * 状态：初始/暂停/下载中/结束
     */
    private DownloadState mState = DownloadState.PAUSE;
    /**
     * 线程此时已经完成（用于区分出现异常时的情况）
     */
    private boolean[] isFinished = new boolean[THREAD_NUM];
    /**
     * 当前重试次数，达到{@link #MAX_TRY_TIMES}会直接报错
     */
    private int currentTryTimes = 1;
    /**
     * 存放所有子线程对象的ArrayList
     */
    private ArrayList<DownloadChildThread> threads = new ArrayList<DownloadChildThread>(THREAD_NUM);
    /**
     * 监听器对象
     */
    private DownloadTaskListener mDownloadListener;
    /**
     * 计时器，用于计数，为0时完成下载，否则就是暂停或异常
     */
    private CountDownLatch mWaitLatch;

    /**
     * 
     * 描述： 下载线程内部类
     *
     */
    class DownloadThread implements Runnable {
        /**
         * URL连接对象
         */
        private HttpURLConnection mConn = null;
        /**
         * 存储下载apk的路径
         */
        private String mPath;
        /**
         * 是否允许断点续传
         */
        private boolean supportBreakpoints = false;
        /**
         * 是否还需测试服务器对断点续传的支持
         */
        private boolean needTest = true;
        /**
         * apk保存文件
         */
        private File file;

        /**
         * Each start() builds a new DownloadThread, so clearing the flags here stops slices
         * finished by an earlier attempt from counting toward completion of this one.
         */
        public DownloadThread(String path) {
            mPath = path;
            // 初始化线程完成情况数组
            for (int i = 0; i < THREAD_NUM; i++) {
                isFinished[i] = false;
            }
        }

        /**
         * 获取url链接
         */
        private void getConnection() {
            // Leaves mConn as a fresh connection with no Range header, so the caller's
            // getContentLength reports the full file size. On the first call only, it also records
            // in supportBreakpoints whether the server honours ranges.
            try {
                if (mConn != null) {
                    mConn.disconnect();
                }
                mConn = (HttpURLConnection)mDownloadURL.openConnection();
                mConn.setConnectTimeout(20 * 1000);
                if (needTest) {
                    // 随便让他读两个字节，测试该服务器是否支持断点续传
                    mConn.setRequestProperty("Range", "bytes=1-2");
                    if (mConn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                        supportBreakpoints = false;
                    } else {
                        supportBreakpoints = true;
                    }
                    needTest = false;
                    Map<String, List<String>> map = mConn.getHeaderFields();
                    if (map != null) {
                        Set<String> keys = map.keySet();
                        if (keys != null) {
                            for (Iterator<String> it = keys.iterator(); it.hasNext();) {
                                String key = it.next();
                                if (key != null) {
                                    Log.d("AicoMail", TAG + "key: " + key);
                                    List<String> values = map.get(key);
                                    for (Iterator<String> it2 = values.iterator(); it2.hasNext();) {
                                        String value = it2.next();
                                        Log.d("AicoMail", TAG + "value: " + value);
                                    }
                                }
                            }
                        }
                    }
                    Log.d("AicoMail", TAG + "current url is:" + mDownloadURL.toString());
                    Log.d("AicoMail", TAG + "file path is:" + mConn.getURL().getPath());

                    Log.d("AicoMail", TAG + "support breakpoints:" + supportBreakpoints);
                }
                // The probe connection has already sent its request with the Range header, and an
                // HttpURLConnection cannot be reused. A second connection without the header is
                // opened so the length read next covers the whole file.
                mConn.disconnect();
                mConn = (HttpURLConnection)mDownloadURL.openConnection();
                mConn.setConnectTimeout(20 * 1000);
            } catch (IOException e) {
                e.printStackTrace();
                // currentTryTimes starts at 1, so this allows five attempts in all with four
                // one-second pauses. The counter is not reset within the task, so later failures
                // use up the same allowance.
                if (currentTryTimes < MAX_TRY_TIMES) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    currentTryTimes++;
                    sendMsg(RETRY);
                    getConnection();
                } else {
                    sendMsg(CONNECT_TIMEOUT_ERROR);
                }
            }

        }

        @Override
        public void run() {
            Log.i("AicoMail", TAG + ".run() download start");
            // The manager is told the task has started before any network work. The CONNECT status
            // is then set so observers can show the connecting phase.
            DownloadManager.getInstance().changeStatusTo(ApkDownloadTask.this, DownloadManager.TASK_START);
            sendMsg(CONNECT);
            // mDownloadURL is null when getURL could not parse the address. That case is reported
            // with the same FILE_LENGTH_ERROR code as an unknown length.
            if (mDownloadURL == null) {
                // 连接地址无效，统一错误号：FILE_LENGTH_ERROR
                sendMsg(FILE_LENGTH_ERROR);
                return;
            }
            getConnection();
            int length = mConn.getContentLength();
            Log.i("AicoMail", TAG + "run() file length is:" + length);
            // getContentLength returns -1 when the server sends no usable Content-Length. Without
            // a length the file cannot be sliced, so nothing is downloaded.
            if (length == -1) {
                // 连接未取得，暂时无返回错误对话框，统一错误号：FILE_LENGTH_ERROR
                sendMsg(FILE_LENGTH_ERROR);
            } else {
                mFilesize = length;
                mFilesizeWithUnit = FileInfo.sizeString(mFilesize);
                // Takes the last path segment of the URL the connection reports, URL-decoded. For
                // example, /files/My%20App.apk gives "My App.apk".
                if (toGetName) {
                    String path = mConn.getURL().getPath();
                    Log.i("path", mConn.getURL().getPath());
                    int seperator = path.lastIndexOf("/");
                    rename = path.substring(seperator + 1);
                    rename = URLDecoder.decode(rename);
                    Log.i("new name", rename);
                    toGetName = false;
                }
                mConn.disconnect();
                file = new File(mPath);
                try {
                    // mkdirs creates DOWNLOAD_PATH and any missing parents. If it fails, run()
                    // stops before any file is created.
                    if (!file.exists()) {
                        if (file.mkdirs()) {
                            Log.d("AicoMail", TAG + ".run() create dir");
                        } else {
                            Log.e("AicoMail", TAG + ".run() create dir failed,task will end!");
                            // 创建目录失败
                            sendMsg(CREATE_FILE_ERROR);
                            return;
                        }
                    }
                    file = new File(mPath + rename);
                    // The constructor already picked a free name, but the check is repeated at
                    // download time. A file written by an earlier start() of this task, or by
                    // another task, then pushes this download to the next numbered name, such as
                    // app(1).apk.
                    for (int i = 0; file.exists(); i++) {
                        rename = rename(rename, i + 1);
                        file = new File(mPath + rename);
                    }
                    Log.i("AicoMail", TAG + ".run() begin create download file");
                    if (!file.createNewFile()) {
                        Log.e("AicoMail", TAG + ".run() create file failed,task will end!");
                        // 创建文件失败
                        sendMsg(CREATE_FILE_ERROR);
                    }
                    Log.i("AicoMail", TAG + ".run() file created");
                } catch (IOException e) {
                    // 创建文件失败
                    sendMsg(CREATE_FILE_ERROR);
                    e.printStackTrace();
                    return;
                }
                // An empty body needs no worker, so the task is marked finished at once and the
                // latch is never created.
                if (length == 0) {
                    notifyFinished();
                } else {
                    startDownload(length);
                }
            }
        }

        /**
         * 描述： 开始下载
         * @param length  文件长度
        */
        private void startDownload(int length) {
            // 若该服务器支持断点下载并且文件长度大于2M，则启动多线程下载
            if (supportBreakpoints && length > 2 * 1024 * 1024) {
                // Example: length 3,000,001 gives sliceSize 1,000,000 and slices [0, 1,000,000),
                // [1,000,000, 2,000,000) and [2,000,000, 3,000,001). The integer-division
                // remainder goes to the last slice. The 2 MiB threshold is 2,097,152 bytes.
                final int sliceSize = length / THREAD_NUM;
                // The latch is created before any worker starts, so it is set whenever a worker
                // calls notifyFinished, notifyCancel or notifyDownloadError.
                mWaitLatch = new CountDownLatch(THREAD_NUM);
                // 自定义线程数，开线程下载
                int startPos;
                int endPos;
                DownloadChildThread task;
                for (int i = 0; i < THREAD_NUM; i++) {
                    startPos = i * sliceSize;
                    if (i == THREAD_NUM - 1) {
                        // (i + 1) * sliceSize + length % THREAD_NUM equals length here, so the
                        // last slice always ends at the end of the file.
                        endPos = (i + 1) * sliceSize + length % THREAD_NUM;
                    } else {
                        endPos = (i + 1) * sliceSize;
                    }
                    task = new DownloadChildThread(ApkDownloadTask.this, mDownloadURL, startPos,
                            endPos, file, length, supportBreakpoints);
                    threads.add(task);
                    task.start();
                }
            } else {
                // 无法多线程下载，直接使用一个线程
                mWaitLatch = new CountDownLatch(1);
                DownloadChildThread task = new DownloadChildThread(ApkDownloadTask.this,
                        mDownloadURL, 0, length, file, length, supportBreakpoints);
                threads.add(task);
                task.start();
            }
            // REFRESH_PROGRESS is set before blocking so progress can be polled through
            // getDownloadedSize while the workers run.
            sendMsg(REFRESH_PROGRESS);
            if (mWaitLatch != null) {
                try {
                    // This DownloadThread stays blocked until every slice has finished, or until a
                    // cancel or an error drains the latch. A latch at zero therefore does not by
                    // itself mean the file is complete.
                    mWaitLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * 描述： 暂停下载
         ***/
        public void pauseDownloading() {
            // Saves the bytes counted in the inherited mDownloadedSize under this task's id before
            // telling the manager about the pause.
            DownloadManager.getInstance().setProgress(mDownloadedSize, getId());
            DownloadManager.getInstance().sendNotify(DownloadManager.TASK_PAUSE, ApkDownloadTask.this);
        }

        /**
        * 描述： 继续下载
        ***/
        public void continueDownloading() {
            DownloadManager.getInstance().sendNotify(DownloadManager.TASK_START, ApkDownloadTask.this);
        }

        /**
         * 描述： 取消下载
        ***/
        public void cancelDownloading() {
            // Sets the cancel flag on every worker, and each worker stops at its next check. The
            // partly written file is then deleted and the manager is asked to remove the task.
            for (DownloadChildThread task : threads) {
                if (task != null) {
                    task.cancel();
                }
            }
            if (file != null) {
                if (!file.delete()) {
                    Log.e("AicoMail", TAG + ".cancelDownloading() came up"
                            + " with a problem when deleting file");
                }
            }
            DownloadManager.getInstance()
                    .sendNotify(DownloadManager.TASK_REMOVE, ApkDownloadTask.this);
        }
    }

    /**
     * 描述： APK下载任务构造器
     * @param 下载任务XML实体类
     */
    public ApkDownloadTask(HttpServerResultEntity resEntity) {
        // The name always ends in .apk. It is then advanced through rename() until no file of that
        // name exists in DOWNLOAD_PATH, and the result becomes both the display name and the saved
        // name.
        if (resEntity.getName().endsWith(".apk")) {
            mFilename = resEntity.getName();
        } else {
            mFilename = resEntity.getName() + ".apk";
        }
        File file = new File(DownloadManager.DOWNLOAD_PATH + mFilename);
        for (int i = 0; file.exists(); i++) {
            mFilename = rename(mFilename, i + 1);
            file = new File(DownloadManager.DOWNLOAD_PATH + mFilename);
        }
        rename = mFilename;
        mFileversion = resEntity.getVersion();
        mImage = resEntity.getIcon();
        mFilesizeWithUnit = resEntity.getSize();
        mImageId = resEntity.getDownloadIconId();
        // The URL is built last. A malformed address leaves mDownloadURL null instead of failing
        // the constructor.
        getURL(resEntity.getUrl());
        // 设置toGetName是为了判断之后该不该直接对这两个字段赋值
        toGetName = false;
    }

    /**
     * 描述： 另外一种构造器
     * @param url 网页链接
     * @param name 名称
     * @param version 版本
     * @param image 图标
     * @param downloadListener 下载监听器
     */
    public ApkDownloadTask(String url, String name, String version, String image,
            DownloadTaskListener downloadListener) {
        // Null name, version or image arguments keep their empty-string defaults. Unlike the other
        // constructor, this one neither adds .apk nor checks for existing files; run() still makes
        // the saved name unique.
        getURL(url);
        if (name != null) {
            mFilename = name;
            rename = mFilename;
        }
        if (version != null) {
            mFileversion = version;
        }
        if (image != null) {
            mImage = image;
        }
        mDownloadListener = downloadListener;
        toGetName = false;
    }

    @Override
    public void start(boolean retry) {
        // Clearing the list keeps worker indexes aligned with isFinished, which
        // notifyFinished(DownloadChildThread) looks up by position.
        threads.clear();
        mDownloadThread = new DownloadThread(DownloadManager.DOWNLOAD_PATH);
        if (mDownloadThread == null) {
            Log.e("AicoMail", "DownloadApkTaskmDownloadThread is null");
        }
        DownloadManager.getInstance().excute(mDownloadThread);
        mState = DownloadState.DOWNLOADING;
        if (mDownloadListener != null) {
            mDownloadListener.onDownloadStart();
        }
    }

    @Override
    public void cancel() {
        // A task that was never started has no thread or file to clean up, so only the manager is
        // told, with the distinct TASK_REMOVE_UNSTART notice.
        if (mDownloadThread != null) {
            mDownloadThread.cancelDownloading();
        } else {
            DownloadManager.getInstance().sendNotify(DownloadManager.TASK_REMOVE_UNSTART, this);
        }
        sendMsg(CANCEL);
    }

    /**
     * 
     * 描述： 重命名规则 带序号的重命名（下载的文件命名以“xxx.apk”为基础，
     * 若已存在则重命名为“xxx(1).apk”，若再存在则以此类推）
     * @param filename 上次的文件名称
     * @param count 序号
     * @return String 类型 返回重新命名的文件
     */
    private String rename(String filename, int count) {
        // Example: rename("app.apk", 1) gives "app(1).apk". rename("app(1).apk", 2) cuts the base
        // "app(1)" at its last "(" and gives "app(2).apk". Callers pass the previous result with
        // an increasing count, so a "(" always exists when count is above 1. A name with no dot is
        // numbered as a whole.
        int cursor = filename.lastIndexOf(".");
        String name = filename;
        if (cursor != -1) {
            name = filename.substring(0, cursor);
        }
        if (count == 1) {
            filename = filename.replace(name, name + "(" + count + ")");
        } else {
            int before = name.lastIndexOf("(");
            filename = filename.replace(name, name.substring(0, before) + "(" + count + ")");
        }
        return filename;
    }

    /**
     * 
     * 描述： 获取url链接
     * @param urlString url链接
    ***/
    private void getURL(String urlString) {
        String regEx = "[\u4e00-\u9fa5]+";
        // 编译正则表达式
        Pattern pattern = Pattern.compile(regEx);
        // 查找字符串中是否有中文
        Matcher matcher = pattern.matcher(urlString);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            // 对中文部分进行URL编码
            matcher.appendReplacement(sb, URLEncoder.encode(matcher.group(0)));
        }
        matcher.appendTail(sb);
        Log.i("AicoMail", TAG + "Download url string is:" + sb.toString());
        try {
            // A parse failure is only logged, which leaves mDownloadURL null.
            mDownloadURL = new URL(sb.toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 描述：获取下载地址字符串
     * @return 下载地址，未设置时为null
     */
    public String getUrlString() {
        return mDownloadURL != null ? mDownloadURL.toString() : null;
    }

    /**
     * 描述： 设置下载监听
     * @param listener 监听器DownloadTaskListener类
    ***/
    public void setDownloadListener(DownloadTaskListener listener) {
        mDownloadListener = listener;
    }

    /**
     * 描述：下载完成，通知监听器
    */
    public void onDownloadTaskFinish() {
        if (mDownloadListener != null) {
            // Reports the full saved path, DOWNLOAD_PATH plus the possibly renumbered name, not
            // the original file name.
            mDownloadListener.onDownloadFinish(DownloadManager.DOWNLOAD_PATH + rename);
        }
    }

    /**
     * 描述：获取文件版本号
    */
    public String getFileversion() {
        return mFileversion;
    }

    /**
     * 描述：获取文件大小
    */
    @Override
    public long getFileSize() {
        return mFilesize;
    }

    /**
     * 描述：获取图标
    */
    public String getImage() {
        return mImage;
    }

    /**
     * 描述：获取图标id
    */
    public int getImageId() {
        return mImageId;
    }

    /**
     * 描述：获取带单位文件大小
    */
    @Override
    public String getFileSizeWithUnit() {
        return mFilesizeWithUnit;
    }

    /**
     * 描述：获取重命名字符串
    */
    public String getRenamedName() {
        return rename;
    }

    @Override
    public String getFileName() {
        return mFilename;
    }

    /**
     * 描述：发送消息
    */
    private void sendMsg(int msg) {
        // Only records the latest status code in the inherited currentMessage field. Nothing is
        // sent from here, so observers must read that field.
        currentMessage = msg;
    }

    /**
     * 描述：通知下载完成
    ***/
    private void notifyFinished() {
        // This is reached either directly for a zero-length file or from the last worker to
        // finish. The state becomes FINISHED, the manager is told and the listener gets the saved
        // path.
        sendMsg(FINISH);
        mState = DownloadState.FINISHED;
        DownloadManager.getInstance().sendNotify(DownloadManager.TASK_FINISH, this);
        if (mDownloadListener != null) {
            mDownloadListener.onDownloadFinish(DownloadManager.DOWNLOAD_PATH + rename);
        }
    }

    /**
     * 描述：通知完成
     * @param downloadChildThread DownloadChildThread 类型
    */
    public synchronized void notifyFinished(DownloadChildThread downloadChildThread) {
        // Synchronized because the workers call in from their own threads. This keeps the flag
        // update and the all-finished scan atomic, so notifyFinished() runs at most once per set
        // of workers.
        int i = threads.indexOf(downloadChildThread);
        isFinished[i] = true;
        if (mWaitLatch != null) {
            mWaitLatch.countDown();
        }
        Log.i("AicoMail", TAG + "task #" + i + " has finished downloading");
        boolean allFinished = true;
        // Only the first threads.size() flags are checked, so a single-thread download finishes as
        // soon as flag 0 is set.
        for (int j = 0; j < threads.size(); j++) {
            if (!isFinished[j]) {
                allFinished = false;
                break;
            }
        }
        if (allFinished) {
            notifyFinished();
        }
    }

    /**
     * 
     * 描述：通知取消下载
     * @param child DownloadChildThread 类型
    */
    public void notifyCancel(DownloadChildThread child) {
        // Drains the latch completely so the DownloadThread waiting in startDownload returns even
        // though other slices are unfinished.
        if (mWaitLatch != null) {
            while (mWaitLatch.getCount() > 0) {
                mWaitLatch.countDown();
            }
        }
    }

    /**
     * 
     * 描述：通知下载出错
     * @param 出错线程对象 DownloadChildThread 类型
     * @param 出错消息 int 类型
    */
    public void notifyDownloadError(DownloadChildThread downloadChildThread, int msg) {
        // The error code replaces the current status and the latch is drained. The remaining
        // workers keep running until they finish, fail or are cancelled.
        sendMsg(msg);
        if (mWaitLatch != null) {
            while (mWaitLatch.getCount() > 0) {
                mWaitLatch.countDown();
            }
        }
    }

    /**
     * 
     * 描述：获取下载大小
     * @return long 类型
     */
    @Override
    public long getDownloadedSize() {
        // Sums the per-worker counts live. A worker whose startPos is above zero reports a
        // negative count until it connects, so early totals can be below zero or too low.
        long size = 0;
        DownloadChildThread child;
        for (int i = 0; i < threads.size(); i++) {
            child = threads.get(i);
            if (child != null) {
                if (DSMMail.DEBUG) {
                    Log.i(TAG, "current task for file :" + rename);
                    Log.i(TAG, "task #" + i + " has downloaded " + child.getDownloadedSize() + " bytes");
                    Log.i(TAG, "task #" + i + " :current state is " + child.getDownloadState());
                }

                size += child.getDownloadedSize();
            }
        }
        return size;
    }

    /**
     * 描述：获取状态
     * @return DownloadState enum 类型
     */
    public DownloadState getDownloadState() {
        return mState;
    }

    /**
     * 描述：设置状态
     */
    public void setDownloadState(DownloadState state) {
        mState = state;
    }
}
