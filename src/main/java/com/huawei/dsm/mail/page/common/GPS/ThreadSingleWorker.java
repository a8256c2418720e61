/*
 * A single process-wide worker, created lazily by getInstance, runs queued Runnables in the order
 * they were added on one background thread. addTask appends a task, then under LOCK either starts
 * a new thread or wakes the waiting one. The thread runs and removes the head task until the list
 * is empty, then waits up to 60 seconds before exiting.
 */
package com.huawei.dsm.mail.page.common.GPS;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ThreadSingleWorker {
	private static final String TAG = "ThreadSingleWorker";
	private static final Object LOCK = new Object();

	private InnerThread singleThread;
	private List<Runnable> tasks = Collections.synchronizedList(new ArrayList<Runnable>());

	private static ThreadSingleWorker worker;
	private static final int MAX_TIME = 60 * 1000;// 60 second;

	private ThreadSingleWorker() {
	}

	public static synchronized ThreadSingleWorker getInstance() {
		if (worker == null) {
			worker = new ThreadSingleWorker();
		}
		return worker;
	}

	/**
	 * Runs tasks one at a time on one background thread that exits after 60 seconds idle. The task
	 * list is synchronized on its own; LOCK guards the thread's start and wake-up.
	 */
	public void addTask(Runnable task) {
		if (task == null) {
			return;
		}
		tasks.add(task);
		synchronized (LOCK) {
			// A thread that has set exit is replaced by a new one rather than woken.
			if (singleThread == null || singleThread.exit) {
				singleThread = new InnerThread();
				singleThread.setName(TAG);
				singleThread.start();
			} else {
				LOCK.notifyAll();
			}
		}
	}

	private class InnerThread extends Thread {
		private boolean exit;

		public void run() {
			do {
				if (!tasks.isEmpty()) {
					try {
						// A RuntimeException is logged and the task is still removed, so the queue
						// moves on.
						tasks.get(0).run();
					} catch (RuntimeException e) {
						Log.e("AicoMail", TAG + " " + e.toString());
					}
					tasks.remove(0);
					continue;
				}
				synchronized (LOCK) {
					try {
						// Returns on notify or after 60 s; queued tasks send the loop back round,
						// otherwise the thread marks itself exited.
						LOCK.wait(MAX_TIME);
						if (!tasks.isEmpty()) {
							continue;
						}
						exit = true;
					} catch (InterruptedException e) {
						Log.e("AicoMail", TAG + " " + e.toString());
						exit = true;
					}
					return;
				}
			} while (true);
		}
	}
}
