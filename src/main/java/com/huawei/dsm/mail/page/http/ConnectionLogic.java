/*
 * Lazily created singleton that passes each request to one TaskQueue built with size 2.
 * clearConnectionLogic drops the instance, so the next getInstance builds a new queue.
 */
package com.huawei.dsm.mail.page.http;

import com.huawei.dsm.mail.page.http.threadpool.TaskObject;
import com.huawei.dsm.mail.page.http.threadpool.TaskQueue;

/**
 * ConnectionLogic is the center for sending requests
 */

public class ConnectionLogic {

	private static ConnectionLogic mInstance;

	private TaskQueue requestQueue = null;

	/**
	 * Size given to the request queue
	 */
	private final static int maxCount = 2;

	private ConnectionLogic() {

		requestQueue = new TaskQueue(maxCount);

	}

	public static synchronized ConnectionLogic getInstance() {
		if (mInstance == null) {
			mInstance = new ConnectionLogic();
		}
		return mInstance;
	}

	public void addRequest(TaskObject request) {
		if (requestQueue != null) {
			requestQueue.addTask(request);
		}
	}

	public static void clearConnectionLogic() {
		mInstance = null;

	}

}
