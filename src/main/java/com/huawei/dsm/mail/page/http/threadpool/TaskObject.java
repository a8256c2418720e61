package com.huawei.dsm.mail.page.http.threadpool;

import java.util.TimerTask;

/**
 * A piece of work that a TaskQueue runs on one of its threads.
 */
public interface TaskObject {

    /**
     * Hands the task the timer task that cancels it; a task that wants a timeout schedules it in
     * startTimeoutTimer.
     */
    void setTimeoutTask(TimerTask timerTask);

    /**
     * Called just before runTask.
     */
    void startTimeoutTimer();

    /**
     * Called after runTask and when the task is cancelled.
     */
    void stopTimeoutTimer();

    /**
     * Does the work on the queue's thread; a cancel while it runs interrupts that thread.
     */
    void runTask() throws InterruptedException;

    /**
     * Called once when the task is cancelled, waiting or running.
     */
    void onCancelTask();

    /**
     * Called after runTask with the task's final state (finished or cancelled).
     */
    void onTaskResponse(int state);
}
