/*
 * Speech bubble element with text, size, style and a background string, stored under the same text
 * keys as the text element. Its size constants are smaller than the text element's, and it keeps
 * no static copy of its text.
 */
package com.huawei.dsm.mail.element;

import android.content.ContentValues;

/**
 * 气泡元素类
 *
 */
public class TextBubbles extends ColoredElement {

	public static final int TEXT_SIZE_SMALL = 15;
	public static final int TEXT_SIZE_MIDDLE = 25;
	public static final int TEXT_SIZE_LARGE = 35;

	private String mTextBubbles;
	private int mTextSize = TEXT_SIZE_SMALL;
	private int mTextStyle = 0;
	/**
	 * Not part of the attribute map, so a clone starts with editing false.
	 */
	private boolean mEditing;
	private String mBackGround;

	public TextBubbles() {
		mType = TYPE_TEXTBUBBLES;
	}

	@Override
	public ContentValues getAttributes() {
		ContentValues values = super.getAttributes();
		values.put(ATTR_TEXT, mTextBubbles);
		values.put(ATTR_TEXT_SIZE, mTextSize);
		values.put(ATTR_TEXT_STYLE, mTextStyle);
		values.put(ATTR_TEXT_BACKGROUND, mBackGround);
		return values;
	}

	@Override
	public void setAttributes(ContentValues values) {
		if (values != null) {
			mTextBubbles = values.getAsString(ATTR_TEXT);

			Integer size = values.getAsInteger(ATTR_TEXT_SIZE);
			if (size != null) {
				mTextSize = size;
			}

			Integer textStyle = values.getAsInteger(ATTR_TEXT_STYLE);
			if (textStyle != null) {
				mTextStyle = textStyle;
			}

			// Text and background become null when their keys are missing, while size and style
			// keep their previous values.
			mBackGround = values.getAsString(ATTR_TEXT_BACKGROUND);
		}

		super.setAttributes(values);
	}

	public String getText() {
		return mTextBubbles;
	}

	public void setText(String text) {
		if (text != null && !text.equals(mTextBubbles)) {
			mChanged = true;
			mTextBubbles = text;
		}
	}

	public int getTextSize() {
		return mTextSize;
	}

	public void setTextSize(int size) {
		if (size != mTextSize) {
			mChanged = true;
			mTextSize = size;
		}
	}

	public int getTextStyle() {
		return mTextStyle;
	}

	public void setTextStyle(int style) {
		if (style != mTextStyle) {
			mChanged = true;
			mTextStyle = style;
		}
	}

	public boolean isEditing() {
		return mEditing;
	}

	public void setEditing(boolean editing) {
		mEditing = editing;
	}

	/**
	 * Does not raise mChanged, so a background change alone is not reported by isChanged.
	 */
	public void setBackGround(String mBackGround) {
		this.mBackGround = mBackGround;
	}

	public String getBackGround() {
		return mBackGround;
	}

}
