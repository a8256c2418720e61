/*
 * Keeps one in-memory flag saying whether an APK download is in progress; it starts false.
 */
package com.huawei.dsm.mail.advanced;

import java.io.Serializable;

public class DownloadAPKStatus implements DownloadStatusListener, Serializable {

	private static final long serialVersionUID = 1L;
	private boolean isDownloading;

	@Override
	public boolean getDownloadStatus() {
		return isDownloading;
	}

	@Override
	public void setDownloadStatus(boolean downloadStatus) {
		isDownloading = downloadStatus;
	}
}
