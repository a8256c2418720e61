/*
 * Text element that carries a string, size, style and handwriting flag through the attribute map
 * on top of the coloured base. Whenever setAttributes or setText writes the text, it is also
 * copied into the static TEXT field, so that field holds the last text written by any instance,
 * not the text of one element.
 */
package com.huawei.dsm.mail.element;

import android.content.ContentValues;

/**
 * 文本元素类
 *
 */
public class Text extends ColoredElement {

	public static String TEXT = "";

	private static final String ATTR_IS_HANDWRITRING_TEXT = "is_handwriting_text";

	public static final int TEXT_SIZE_SMALL = 40;
	public static final int TEXT_SIZE_MIDDLE = 60;
	public static final int TEXT_SIZE_LARGE = 80;

	private String mText;
	private int mTextSize = TEXT_SIZE_SMALL;
	private int mTextStyle = 0;
	/**
	 * Editing state is not written to the attribute map, so a clone starts with it false.
	 */
	private boolean mEditing;
	private boolean mIsHandwritringText;

	public Text() {
		mType = TYPE_TEXT;
	}

	@Override
	public ContentValues getAttributes() {
		ContentValues values = super.getAttributes();
		values.put(ATTR_TEXT, mText);
		values.put(ATTR_TEXT_SIZE, mTextSize);
		values.put(ATTR_TEXT_STYLE, mTextStyle);
		values.put(ATTR_IS_HANDWRITRING_TEXT, mIsHandwritringText);
		return values;
	}

	@Override
	public void setAttributes(ContentValues values) {
		if (values != null) {
			// A missing text key sets both the text and the static TEXT to null.
			mText = values.getAsString(ATTR_TEXT);
			TEXT = mText;
			Integer size = values.getAsInteger(ATTR_TEXT_SIZE);
			// Size and style keep their current values when their keys are absent, while the text
			// and handwriting flag are reset.
			if (size != null) {
				mTextSize = size;
			}

			Integer textStyle = values.getAsInteger(ATTR_TEXT_STYLE);
			if (textStyle != null) {
				mTextStyle = textStyle;
			}

			Boolean isHandWriting = values.getAsBoolean(ATTR_IS_HANDWRITRING_TEXT);
			mIsHandwritringText = isHandWriting == null ? false : isHandWriting;

		}

		super.setAttributes(values);
	}

	public String getText() {
		return mText;
	}

	public void setText(String text) {
		if (text != null && !text.equals(mText)) {
			mChanged = true;
			mText = text;
			TEXT = text;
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
	 * Unlike the other setters, this one does not raise mChanged.
	 */
	public void setHandwritingText(boolean isHandwritringText) {
		mIsHandwritringText = isHandwritringText;
	}

	public boolean isHandwritingText() {
		return mIsHandwritringText;
	}

}
