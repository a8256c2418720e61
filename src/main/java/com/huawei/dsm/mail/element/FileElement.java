/*
 * Adds a file path to the base element's attributes, stored under the file path key.
 */
package com.huawei.dsm.mail.element;

import android.content.ContentValues;

public abstract class FileElement extends BaseElement {

	private String mFilePath;

	/**
	 * 获取元素的全部属性
	 * 
	 * @return
	 */
	@Override
	public ContentValues getAttributes() {
		ContentValues values = super.getAttributes();
		values.put(ATTR_FILE_PATH, mFilePath);
		return values;
	}

	/**
	 * 设置元素的全部属性
	 * 
	 * @param values
	 */
	@Override
	public void setAttributes(ContentValues values) {
		if (values != null) {
			// A missing key gives null and replaces any earlier path.
			mFilePath = values.getAsString(ATTR_FILE_PATH);
		}
		super.setAttributes(values);
	}

	public String getFilePath() {
		return mFilePath;
	}

	public void setFilePath(String filePath) {
		// Null is ignored rather than clearing the path, and only a different path marks the
		// element changed.
		if (filePath != null && !filePath.equals(mFilePath)) {
			mChanged = true;
			mFilePath = filePath;
		}
	}

}
