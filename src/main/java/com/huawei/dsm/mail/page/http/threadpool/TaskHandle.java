package com.huawei.dsm.mail.page.http.threadpool;

/**
 * What the caller keeps of a task it has handed to a queue.
 */
public interface TaskHandle {

    /**
     * Cancels the task: a waiting one never runs, a running one is told and interrupted. Returns
     * false when there is nothing left to cancel.
     */
    boolean cancel();

    /**
     * The task, or null once it has been cancelled.
     */
    TaskObject getTaskObject();

    /**
     * One of TaskQueue's STATE_ values: waiting, running, finished or canceled.
     */
    int getState();
}
