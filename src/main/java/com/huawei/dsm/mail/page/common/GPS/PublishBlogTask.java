/*
 * A background task that, once set for the sort address search with a URL, hands the lookup to
 * ImageHandle.getRoundAddress with the stored handler; any other flag does nothing.
 */
package com.huawei.dsm.mail.page.common.GPS;

import android.os.Handler;

import com.huawei.dsm.mail.page.common.ImageHandle;
import com.huawei.dsm.mail.page.http.task.AbstractTaskObject;

public class PublishBlogTask extends AbstractTaskObject {
	
	public static final int FLAG_SEARCH_ADDRESS_SORT = 11;
	private Handler mHandler;
	private int mFlag;
	private String mUrl;

	/**
	 * Sets the flag but no URL, so with FLAG_SEARCH_ADDRESS_SORT the task does nothing;
	 * setSearchAddressBySort supplies both.
	 */
	public PublishBlogTask(Handler handler, int flag) {
		mFlag = flag;
		mHandler = handler;
	}
	
	public PublishBlogTask() {
	}

	public void setSearchAddressBySort(Handler handler, String url) {
		mHandler = handler;
		mUrl = url;
		mFlag = FLAG_SEARCH_ADDRESS_SORT;
	}

	@Override
	protected void onCanceled() {
	}

	@Override
	protected void onRunning() {
		switch (mFlag) {
		case FLAG_SEARCH_ADDRESS_SORT:
			if (mUrl != null) {
				// Only the sort search does work, and only when a URL was set; FLAG_ROUND_ADDRESS is
				// passed through unchanged.
				ImageHandle.getRoundAddress(mHandler, mUrl, ImageHandle.FLAG_ROUND_ADDRESS);
			}
			break;
		default:
			break;
		}
	}
}
