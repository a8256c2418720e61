/*
 * Callback that icon loaders hand a finished bitmap and its target ImageView to, and that also
 * takes a DownloadTask to remove.
 */
package com.huawei.dsm.mail.download.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.huawei.dsm.mail.download.DownloadTask;

/** 
 * 当获取图标完成后会刷新相应的图标显示；
 * 用于刷新可能存在的视图；
 */
public interface ListViewRefresher {

	public void refreshListView();

	public void refreshListView(String filename, Bitmap b, ImageView view);

	/** 当任务队列中有任务完成后去除当前的DownloadTask */
	public void remove(DownloadTask t);
}
