/*
 * Runs submitted tasks in order on daemon threads that are created lazily up to a cap. addTask
 * queues a Handle and wakes an idle worker, and each worker takes handles under the queue's
 * monitor but runs them outside it. That one monitor guards the waiting list, the worker list, the
 * idle count and each handle's state and thread, so addTask, cancel, getState and the worker loop
 * all lock it. A handle goes from waiting to running to finished, or to canceled from waiting or
 * running; the task's timeout timer takes the same cancel path as the caller.
 */
package com.huawei.dsm.mail.page.http.threadpool;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.TimerTask;

/**
 * Runs tasks first in, first out on at most maxThreads threads of its own, started as the work
 * needs them. Each task runs as setTimeoutTask, startTimeoutTimer, runTask, stopTimeoutTimer,
 * then onTaskResponse with its final state.
 */
public class TaskQueue {
    private static final String TAG = "TaskQueue";

    static final int STATE_WAITING = 0;

    static final int STATE_RUNNING = 1;

    static final int STATE_FINISHED = 2;

    static final int STATE_CANCELED = 3;

    private final int mMaxThreads;

    private final LinkedList<Handle> mWaiting = new LinkedList<Handle>();

    private final ArrayList<Worker> mWorkers = new ArrayList<Worker>();

    /**
     * Threads waiting for a task.
     */
    private int mIdle;

    public TaskQueue(int maxThreads) {
        // A cap of 0 or below still gives one thread.
        mMaxThreads = Math.max(1, maxThreads);
    }

    public synchronized TaskHandle addTask(TaskObject task) {
        Handle handle = new Handle(task);
        mWaiting.addLast(handle);
        // A thread is started only when the waiting tasks outnumber the idle threads and the cap
        // allows. For example, with cap 4, 2 workers, 2 idle and 3 waiting, 3 > 2 and 2 < 4, so a
        // third worker starts.
        if (mWaiting.size() > mIdle && mWorkers.size() < mMaxThreads) {
            Worker worker = new Worker();
            mWorkers.add(worker);
            worker.start();
        }
        // Wakes one idle worker; with none idle it does nothing, and a new or busy worker finds
        // the task when it next checks the list.
        notify();
        return handle;
    }

    /**
     * Drops the waiting tasks and stops the threads, interrupting the tasks they run. A later
     * addTask starts new threads.
     */
    public synchronized void terminateAllThread() {
        // Handles dropped here keep their waiting state and get no callbacks.
        mWaiting.clear();
        for (Worker worker : mWorkers) {
            // The flag is read under the monitor in run; the interrupt wakes a waiting worker or
            // interrupts the task it runs.
            worker.stopped = true;
            worker.interrupt();
        }
        mWorkers.clear();
    }

    private class Worker extends Thread {
        private boolean stopped;

        Worker() {
            super(TAG);
            setDaemon(true);
        }

        @Override
        public void run() {
            while (true) {
                Handle handle;
                synchronized (TaskQueue.this) {
                    // A loop, not an if, because another worker may take the task first after a
                    // notify.
                    while (!stopped && mWaiting.isEmpty()) {
                        mIdle++;
                        try {
                            TaskQueue.this.wait();
                        } catch (InterruptedException e) {
                            // stopped, checked above
                        } finally {
                            mIdle--;
                        }
                    }
                    if (stopped) {
                        return;
                    }
                    // State and thread are set together under the monitor, so cancel only ever
                    // sees a running handle with its thread set.
                    handle = mWaiting.removeFirst();
                    handle.mState = STATE_RUNNING;
                    handle.mThread = this;
                }
                // Runs outside the monitor so new tasks and cancels are not held up by the work.
                handle.run();
            }
        }
    }

    private class Handle implements TaskHandle {
        private final TaskObject mTask;

        private int mState = STATE_WAITING;

        private Thread mThread;

        Handle(TaskObject task) {
            mTask = task;
        }

        void run() {
            // When the task fires the timer, the running task is cancelled through the same cancel
            // path a caller uses.
            mTask.setTimeoutTask(new TimerTask() {
                @Override
                public void run() {
                    Handle.this.cancel();
                }
            });
            mTask.startTimeoutTimer();
            try {
                mTask.runTask();
            } catch (InterruptedException e) {
                Log.i("AicoMail", TAG + " task interrupted");
            } catch (RuntimeException e) {
                Log.e("AicoMail", TAG + " task failed", e);
            }
            mTask.stopTimeoutTimer();
            int state;
            synchronized (TaskQueue.this) {
                // A handle cancelled while it ran stays canceled; otherwise it becomes finished.
                if (mState == STATE_RUNNING) {
                    mState = STATE_FINISHED;
                }
                state = mState;
                mThread = null;
                // a cancel that came as the task ended must not reach the next one
                Thread.interrupted();
            }
            mTask.onTaskResponse(state);
        }

        @Override
        public boolean cancel() {
            synchronized (TaskQueue.this) {
                if (mState == STATE_WAITING) {
                    // Taken off the list, so no worker will start it.
                    mWaiting.remove(this);
                } else if (mState == STATE_RUNNING) {
                    mThread.interrupt();
                } else {
                    // A finished or already cancelled handle returns false with no callbacks, so
                    // onCancelTask runs at most once.
                    return false;
                }
                mState = STATE_CANCELED;
            }
            // The callbacks run outside the monitor.
            mTask.stopTimeoutTimer();
            mTask.onCancelTask();
            return true;
        }

        @Override
        public TaskObject getTaskObject() {
            synchronized (TaskQueue.this) {
                return mState == STATE_CANCELED ? null : mTask;
            }
        }

        @Override
        public int getState() {
            synchronized (TaskQueue.this) {
                return mState;
            }
        }
    }
}
