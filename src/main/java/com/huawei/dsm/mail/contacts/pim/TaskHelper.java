/*
 * Process-wide helper that sends tasks to separate worker queues by kind, so image downloads,
 * friend-state and friend lookups, third-party photos and message lists don't wait behind one
 * another. Each queue is built on first use with its own thread count and kept until destroy.
 * destroy terminates every queue and clears it, so the next add builds a fresh one.
 * runTaskImmediately skips the queues and runs a task on a new thread.
 */
package com.huawei.dsm.mail.contacts.pim;

import android.text.TextUtils;
import android.util.Log;

import com.huawei.dsm.mail.page.http.threadpool.TaskHandle;
import com.huawei.dsm.mail.page.http.threadpool.TaskObject;
import com.huawei.dsm.mail.page.http.threadpool.TaskQueue;

public class TaskHelper {

    private TaskQueue mTaskQueue;
    private TaskQueue mImageQueue;
    private TaskQueue mFriendStateQueue;
    private static TaskHelper mInstance = null;
    private TaskQueue mFriendServerQueue;
    private TaskQueue mFriendLocalQueue;
    private TaskQueue mThirdPhotoQueue;
    private TaskQueue mMessageQueue;
    /** Max number of threads thread pool can hold at same time. */
    private static final int MAX_COUNT = 5;
    /**
     * Thread counts passed to each TaskQueue: five for image downloads and one for every other
     * specialised queue.
     */
    private static final int COUNT_DOWNLOADIMAGE_QUEUE = 5;
    private static final int COUNT_FRIENDSTATE_QUEUE = 1;
    private static final int COUNT_FRIENDSERVER_QUEUE = 1;
    private static final int COUNT_FRIENDLOCAL_QUEUE = 1;
    private static final int COUNT_THIRD_PHOTO_QUEUE = 1;
    private static final int COUNT_MESSAGELIST_QUEUE = 1;
    
    /**
     * Created lazily on the first call, with no locking; all queues then live on this one
     * instance.
     */
    public static TaskHelper getInstance() {
        if (mInstance == null) {
            mInstance = new TaskHelper();
        }
        return mInstance;
    }

    private TaskHelper() {
    }

    /** run task immediately */
    public TaskHandle runTaskImmediately(final TaskObject aTaskObject) {
        // A null task gives a null handle. The started thread is held by no queue, so destroy does
        // not stop it, and cancelling goes through the returned handle.
        TaskHandle taskHandle = null;
        if(aTaskObject == null){
            return taskHandle;
        }
        taskHandle = new SimpleTaskHandler(aTaskObject);
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    aTaskObject.runTask();
                } catch (InterruptedException e) {
                    // An interrupt simply ends the thread without logging.
                    return;
                }
            }
        });
        thread.start();
        return taskHandle;
    }

    /**
     * Returns nothing, so image tasks queued here can't be cancelled through cancelTask.
     */
    public void addDownloadImageTask(TaskObject aTaskObject) {
        if (mImageQueue == null) {
            mImageQueue = new TaskQueue(COUNT_DOWNLOADIMAGE_QUEUE);
        }
        mImageQueue.addTask(aTaskObject);
    }

    public void addThirdPhotoTask(TaskObject aTaskObject) {
        if (mThirdPhotoQueue == null) {
            mThirdPhotoQueue = new TaskQueue(COUNT_THIRD_PHOTO_QUEUE);
        }
        mThirdPhotoQueue.addTask(aTaskObject);
    }

    public TaskHandle addFriendStateTask(TaskObject aTaskObject) {
        if (mFriendStateQueue == null) {
            mFriendStateQueue = new TaskQueue(COUNT_FRIENDSTATE_QUEUE);
        }
        return mFriendStateQueue.addTask(aTaskObject);
    }

    public TaskHandle addQueryFriendServerTask(TaskObject aTaskObject) {
        if (mFriendServerQueue == null) {
            mFriendServerQueue = new TaskQueue(COUNT_FRIENDSERVER_QUEUE);
        }
        return mFriendServerQueue.addTask(aTaskObject);
    }

    public TaskHandle addQueryFriendLocalTask(TaskObject aTaskObject) {
        if (mFriendLocalQueue == null) {
            mFriendLocalQueue = new TaskQueue(COUNT_FRIENDLOCAL_QUEUE);
        }
        return mFriendLocalQueue.addTask(aTaskObject);
    }
    
    public TaskHandle addMessageListTask(TaskObject aTaskObject,String aReasonAndMethod) {
        // A blank reason is replaced so the log line always states something.
        if(TextUtils.isEmpty(aReasonAndMethod)){
        	aReasonAndMethod = "run message list task without any reason";
        }
        Log.i("AicoMail", "TaskHelper " + aReasonAndMethod);
    	if (mMessageQueue == null) {
        	mMessageQueue = new TaskQueue(COUNT_MESSAGELIST_QUEUE);
        }
        return mMessageQueue.addTask(aTaskObject);
    }

    /**
     * Catch-all queue for tasks that have no dedicated queue.
     */
    public TaskHandle addTask(TaskObject aTaskObject) {
        if (mTaskQueue == null) {
            mTaskQueue = new TaskQueue(MAX_COUNT);
        }
        return mTaskQueue.addTask(aTaskObject);
    }

    public static void cancelTask(TaskHandle aTaskHandle) {
        if (aTaskHandle == null) {
            return;// No handle, nothing to cancel
        }
        // A handle whose task reference is already gone has been cancelled before, so cancel is
        // not called a second time.
        final TaskObject taskObject = aTaskHandle.getTaskObject(); // Get task
                                                                   // of a task
                                                                   // handle
        if (taskObject == null) {
            return; // Task already cancelled
        }
        aTaskHandle.cancel(); // Do cancel
    }

    public void destroy() {
        // Each queue is nulled after termination so that the matching add method lazily recreates
        // it, and calls after destroy still work.
        if (mTaskQueue != null) {
            mTaskQueue.terminateAllThread();
            mTaskQueue = null;
        }
        if (mImageQueue != null) {
            mImageQueue.terminateAllThread();
            mImageQueue = null;
        }
        if (mFriendStateQueue != null) {
            mFriendStateQueue.terminateAllThread();
            mFriendStateQueue = null;
        }
        if (mFriendServerQueue != null) {
            mFriendServerQueue.terminateAllThread();
            mFriendServerQueue = null;
        }
        if (mFriendLocalQueue != null) {
            mFriendLocalQueue.terminateAllThread();
            mFriendLocalQueue = null;
        }
        if (mThirdPhotoQueue != null) {
            mThirdPhotoQueue.terminateAllThread();
            mThirdPhotoQueue = null;
        }
        if (mMessageQueue != null) {
        	mMessageQueue.terminateAllThread();
        	mMessageQueue = null;
        }
    }
}
