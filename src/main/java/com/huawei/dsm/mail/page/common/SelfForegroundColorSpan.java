/*
 * ForegroundColorSpan that also carries a source string, set at construction and returned by
 * getSource.
 */
package com.huawei.dsm.mail.page.common;

import android.text.style.ForegroundColorSpan;

/**
 * 自定义ForegroundColorSpan
 */
public class SelfForegroundColorSpan extends ForegroundColorSpan {
	//自定义数据变量
	private String mSource = "";

	public SelfForegroundColorSpan(int color, String source) {
		super(color);
		mSource = source;
	}

	public String getSource() {
		return mSource;
	}
}
