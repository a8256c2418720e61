/*
 * Names the three states of a download: in progress, finished or paused.
 */
package com.huawei.dsm.mail.advanced;

public enum DownloadState {
	DOWNLOADING, FINISHED, PAUSE,
}
