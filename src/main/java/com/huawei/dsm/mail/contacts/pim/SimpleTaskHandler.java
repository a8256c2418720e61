/*
 * Task handle that cancels its task by stopping the task's timeout timer and calling its cancel
 * hook.
 */
package com.huawei.dsm.mail.contacts.pim;

import com.huawei.dsm.mail.page.http.threadpool.TaskHandle;
import com.huawei.dsm.mail.page.http.threadpool.TaskObject;

public class SimpleTaskHandler implements TaskHandle {

	private TaskObject mTaskObject;
	SimpleTaskHandler(TaskObject aTaskObject) {
		mTaskObject = aTaskObject;
	}

	public boolean cancel() {
		boolean isCanceled = false;
		if (mTaskObject != null) {
			mTaskObject.stopTimeoutTimer();
			mTaskObject.onCancelTask();
			// Clearing the reference makes later cancel calls return false and getTaskObject
			// return null.
			mTaskObject = null;
			isCanceled = true;
		}
		return isCanceled;
	}

	public TaskObject getTaskObject() {
		return mTaskObject;
	}

	public int getState() {
		return 0;
	}
}
