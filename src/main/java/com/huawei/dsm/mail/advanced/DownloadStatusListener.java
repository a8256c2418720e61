/*
 * Gives read and write access to one boolean download-in-progress flag.
 */
package com.huawei.dsm.mail.advanced;

public interface DownloadStatusListener {

	public boolean getDownloadStatus();

	public void setDownloadStatus(boolean downloadStatus);
}
