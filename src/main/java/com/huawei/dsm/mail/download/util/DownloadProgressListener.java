/*
 * Shows a DownloadTask's progress in a ProgressBar and a status TextView by polling the task
 * through a Handler. setDownloadTask swaps the watched task and posts its current message code.
 * handleMessage updates the views for that code and, for the progress and connect codes, posts the
 * task's next code again. The loop runs on the thread whose Looper the Handler was built with,
 * until a finish, failure, storage-low or cancel code ends it.
 */
package com.huawei.dsm.mail.download.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.dsm.mail.R;
import com.huawei.dsm.mail.download.DownloadTask;

/**
 * 监听下载进度变化类
 */
public class DownloadProgressListener {
	/**
	 * 进度条
	 */
	private ProgressBar mBar;
	/**
	 * 文本显示
	 */
	private TextView mTv;
	/**
	 * 前缀显示文字
	 */
	private String mMsg;
	/**
	 * 当前下载的DownloadTask
	 */
	private DownloadTask downloadTask;

	/**
	 * 初始化
	 * 
	 * @param bar
	 * @param tv
	 * @param msg
	 */
	public DownloadProgressListener(ProgressBar bar, TextView tv, String msg) {
		mBar = bar;
		mTv = tv;
		mMsg = msg;
	}

	/**
	 * 设置下载进度
	 * 
	 * @param progress
	 */
	public void setProgress(int progress) {
		mBar.setProgress(progress);
	}

	/**
	 * 设置自定义文本显示
	 * 
	 * @param text
	 */
	public void setText(String text) {
		// Prefixes every custom text with mMsg, so the progress line reads mMsg followed by, for
		// example, "42%(...)".
		mTv.setText(mMsg + text);
	}

	/**
	 * 设置当前状态文字
	 * 
	 * @param resid
	 */
	public void setMsg(int resid) {
		// Replaces the whole text with the string resource, dropping the mMsg prefix.
		mTv.setText(resid);
	}

	/**
	 * 当DownloadTask改变后调用此方法改变监听对象
	 * 
	 * @param dt
	 */
	public synchronized void setDownloadTask(DownloadTask dt) {
		// dt must be non-null, because its current message is read right away and every handler
		// branch dereferences downloadTask.
		downloadTask = dt;
		// 强制执行
		mProgressRefreshHandler
				.sendEmptyMessage(downloadTask.getCurrentMessage());
	}

	/**
	 * 消息处理Hnadler
	 */
	private Handler mProgressRefreshHandler = new Handler() {

		@Override
		public synchronized void handleMessage(Message msg) {
			super.handleMessage(msg);
			// REFRESH_PROGRESS and CONNECT break and fall through to resend the
			// current state, so the handler keeps polling until a terminal or paused code returns.
			switch (msg.what) {
			case DownloadTask.REFRESH_PROGRESS:
				long downloadedSize = downloadTask.getDownloadedSize();
				long fileSize = downloadTask.getFileSize();
				// Sizes of zero or less skip the view update but still reach the re-poll below.
				if (downloadedSize > 0 && fileSize > 0) {
					// Multiplies before dividing, in long, so the percent is not truncated to
					// zero: 512 of 2048 bytes gives 100*512/2048 = 25.
					int p = (int)((100) * downloadedSize / fileSize);
					setProgress(p);
					setText(p + "%("
							+ FileInfo.sizeString(downloadedSize)
							+ "/"
							+ FileInfo.sizeString(fileSize) + ")");
				}
				break;
			case DownloadTask.FINISH:
				setProgress(100);
				setText("100%("+ FileInfo.sizeString(downloadTask.getFileSize())+"/"+FileInfo.sizeString(downloadTask.getFileSize())+")");
				Log.i("AicoMail", "DownloadProgress 任务完成");
				return;
			case DownloadTask.SAVE_TO_FILE_FAILED:
				Log.i("AicoMail", "DownloadProgress SAVE_TO_FILE_FAILED");
				setMsg(R.string.download_save_to_file_failed);
				return;
			case DownloadTask.ERROR:
				Log.i("AicoMail", "DownloadProgress 下载错误");
				setMsg(R.string.download_error);
				return;
			case DownloadTask.STORAGE_LOW:
				Log.i("AicoMail", "DownloadProgress 内存不足");
				setMsg(R.string.download_storage_low);
				return;
			case DownloadTask.CONNECT:
				setMsg(R.string.download_connect);
				break;
			case DownloadTask.CANCEL:
				return;
			}
			// Any code not matched by a case also lands here, and each re-post is sent
			// immediately, with no delay.
			sendEmptyMessage(downloadTask.getCurrentMessage());
		}
	};
}
