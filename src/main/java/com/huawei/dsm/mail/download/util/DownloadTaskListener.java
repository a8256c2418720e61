package com.huawei.dsm.mail.download.util;

import java.io.Serializable;

/**
 * 下载任务的监听接口类
 */
public interface DownloadTaskListener extends Serializable{
	
	/**
	 * 下载任务开始
	 */
	public void onDownloadStart();
	
	/**
	 * 下载任务结束
	 */
	public void onDownloadFinish(String filePath);
	
	/**
	 * 下载任务暂停
	 */
	public void onDownloadPause();
	
	/**
	 * 下载任务继续下载
	 */
	public void onDownloadResume();
	
	/**
	 * 下载任务失败
	 */
	public void onDownloadFail();
	
	/**
	 * 下载任务已经存在
	 */
	public void onDownloadTaskExisted();
}
