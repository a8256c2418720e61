/*
 * Defines the contract every element implements: type codes, attribute keys, bounding box, changed
 * and selected flags, hit testing and copying. The keys are shared by all implementations, so a
 * map from getAttributes can be handed to the factory or to setAttributes to rebuild an element.
 */
package com.huawei.dsm.mail.element;

import android.content.ContentValues;

public interface IElement extends Cloneable {

	/**
	 * Only some of these codes have a case in the factory; the others make it return null.
	 */
	int TYPE_RECTANGLE = 1;
	int TYPE_CIRCLE = 2;
	int TYPE_TRIANGLE = 3;
	int TYPE_PICTURE = 4;
	int TYPE_RECORD = 5;
	int TYPE_TEXT = 6;
	int TYPE_TEXT_NORMAL = 7;
	int TYPE_LINE = 8;
	int TYPE_DIAMOND = 9;
	int TYPE_HEART = 10;
	int TYPE_VIDEO = 11;
	int TYPE_ATTACHMENT = 12;
	int TYPE_TEXTBUBBLES = 13;
	int COUNT_OPERATE = 14;

	String ATTR_LEFT = "left";
	String ATTR_TOP = "top";
	String ATTR_RIGHT = "right";
	String ATTR_BOTTOM = "bottom";
	String ATTR_FILE_PATH = "file_path";
	String ATTR_COLOR = "color";
	String ATTR_STROKE_WIDTH = "stroke_width";
	String ATTR_MASK_FILTER = "mask_filter";
	String ATTR_ALPHA = "alpha";

	String ATTR_TEXT = "text";
	String ATTR_TEXT_SIZE = "text_size";
	String ATTR_TEXT_STYLE = "text_style";
	String ATTR_TEXT_BACKGROUND = "text_background";
	String ATTR_PIC_DEGREE = "pic_degree";

	int getType();

	ContentValues getAttributes();

	void setAttributes(ContentValues values);

	boolean isChanged();

	void setChanged(boolean changed);

	boolean isSelected();

	void setSelected(boolean select);

	boolean contains(float x, float y);

	void setPoints(float left, float top, float right, float bottom);

	float getLeft();

	float getTop();

	float getRight();

	float getBottom();

	float getWidth();

	float getHeight();

	IElement clone();
}
