/*
 * Adds colour, stroke width, mask filter and alpha to the base element and stores them in the same
 * attribute map as the edges. setAttributes reads the style keys first and then passes the same
 * map to the base class for the edges. Missing keys fall back to black, 0 and 255.
 */
package com.huawei.dsm.mail.element;

import android.content.ContentValues;
import android.graphics.Color;

/**
 * 具有样式的元素
 * 
 */
public abstract class ColoredElement extends BaseElement {

	protected int mColor = Color.BLACK;
	protected float mStrokeWidth;
	protected int mMaskFilter;
	protected int mAlpha = 255;

	/**
	 * 获取元素的全部属性
	 * 
	 * @return
	 */
	@Override
	public ContentValues getAttributes() {
		ContentValues values = super.getAttributes();
		values.put(ATTR_COLOR, mColor);
		values.put(ATTR_STROKE_WIDTH, mStrokeWidth);
		values.put(ATTR_MASK_FILTER, mMaskFilter);
		values.put(ATTR_ALPHA, mAlpha);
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
			Integer color = values.getAsInteger(ATTR_COLOR);
			mColor = color == null ? Color.BLACK : color;

			Integer maskFilter = values.getAsInteger(ATTR_MASK_FILTER);
			mMaskFilter = maskFilter == null ? 0 : maskFilter;

			Integer alpha = values.getAsInteger(ATTR_ALPHA);
			mAlpha = alpha == null ? 255 : alpha;

			Float strokeWidth = values.getAsFloat(ATTR_STROKE_WIDTH);
			mStrokeWidth = strokeWidth == null ? 0 : strokeWidth;
		}
		// Also runs for a null map, where the base class does nothing too, so a null map leaves
		// every field as it was.
		super.setAttributes(values);
	}

	public int getColor() {
		return mColor;
	}

	/**
	 * The style setters do not raise mChanged, unlike setPoints.
	 */
	public void setColor(int color) {
		mColor = color;
	}

	public float getStrokeWidth() {
		return mStrokeWidth;
	}

	public void setStrokeWidth(float strokeWidth) {
		mStrokeWidth = strokeWidth;
	}

	public int getMaskFilter() {
		return mMaskFilter;
	}

	public void setMaskFilter(int maskFilter) {
		mMaskFilter = maskFilter;
	}

	public int getAlpha() {
		return mAlpha;
	}

	public void setAlpha(int alpha) {
		mAlpha = alpha;
	}

}
