/*
 * Image element that adds a rotation value to the file path and edges in its attribute map.
 */
package com.huawei.dsm.mail.element;

import android.content.ContentValues;

/**
 * 图片元素类
 * 
 */
public class Picture extends FileElement {

	private int mDegree;

	public Picture() {
		mType = TYPE_PICTURE;
	}

	@Override
	public ContentValues getAttributes() {
		ContentValues values = super.getAttributes();
		values.put(ATTR_PIC_DEGREE, mDegree);
		return values;
	}

	@Override
	public void setAttributes(ContentValues values) {
		if (values != null) {
			Integer degree = values.getAsInteger(ATTR_PIC_DEGREE);
			// A missing degree key resets the rotation to 0 instead of keeping the previous value.
			mDegree = degree == null ? 0 : degree;
		}
		super.setAttributes(values);
	}

	public int getDegree() {
		return mDegree;
	}

	public void setDegree(int degree) {
		// Only a different value marks the element changed; the value is stored as given, with no
		// wrapping into a range.
		if (degree != mDegree) {
			mChanged = true;
			mDegree = degree;
		}
	}
}
