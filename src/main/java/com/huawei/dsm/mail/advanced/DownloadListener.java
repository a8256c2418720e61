/*
 * Turns download task events into a DownloadStatusListener flag: start sets it true and finish
 * sets it false. Fail, pause, resume and existing-task events leave it unchanged.
 */
package com.huawei.dsm.mail.advanced;

import com.huawei.dsm.mail.download.util.DownloadTaskListener;

public class DownloadListener implements DownloadTaskListener {

	private static final long serialVersionUID = 1L;

	DownloadStatusListener mStatusListener;

	public DownloadListener(DownloadStatusListener statusListener) {
		mStatusListener = statusListener;
	}

	@Override
	public void onDownloadFail() {

	}

	@Override
	public void onDownloadFinish(String filePath) {
		// Both handlers call the listener directly, so the constructor argument must be non-null.
		mStatusListener.setDownloadStatus(false);
	}

	@Override
	public void onDownloadPause() {

	}

	@Override
	public void onDownloadTaskExisted() {

	}

	@Override
	public void onDownloadStart() {
		mStatusListener.setDownloadStatus(true);
	}

	@Override
	public void onDownloadResume() {

	}

}
