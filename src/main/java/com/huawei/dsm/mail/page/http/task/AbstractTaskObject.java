/*
 * Base TaskObject whose timeout and response hooks do nothing, so subclasses supply only onRunning
 * for the work and onCanceled for cleanup. Running code can poll isTaskCanceled to stop early.
 */
package com.huawei.dsm.mail.page.http.task;

import com.huawei.dsm.mail.page.http.threadpool.TaskObject;

import java.util.TimerTask;

/**
 * This is an abstract task
 */
public abstract class AbstractTaskObject implements TaskObject {
    private boolean mCanceled;

    @Override
    public void startTimeoutTimer() {
    }

    @Override
    public void setTimeoutTask(TimerTask timerTask) {
    }

    @Override
    public void stopTimeoutTimer() {
    }

    @Override
    public void runTask() throws InterruptedException {
        onRunning();
    }

    @Override
    public void onCancelTask() {
        // The flag is set before onCanceled runs, so the callback and the running work both see
        // isTaskCanceled return true.
        mCanceled = true;
        onCanceled();
    }

    @Override
    public void onTaskResponse(int state) {
    }

    protected boolean isTaskCanceled() {
        return mCanceled;
    }

    /**
     * Runs the task's work
     */
    protected abstract void onRunning();

    /**
     * To clean resource when task be canceled
     */
    protected abstract void onCanceled();

}
