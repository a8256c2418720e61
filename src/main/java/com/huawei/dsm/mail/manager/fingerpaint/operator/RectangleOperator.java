/*
 * Draws a rectangle element with its own color, stroke width, alpha and mask filter, then its
 * selector when it is selected.
 */
package com.huawei.dsm.mail.manager.fingerpaint.operator;

import android.graphics.Canvas;

import com.huawei.dsm.mail.element.Rectangle;
import com.huawei.dsm.mail.util.PaintUtil;

/**
 * Default operator of rectangle element
 * 
 */
public class RectangleOperator extends ElementOperator
{
	/**
	 * 画方形
	 */
	@Override
	public void draw(Canvas aCanvas)
	{
		if (aCanvas == null || mElement == null)
		{
			return;
		}

		// Every paint property is set again on each draw, because one operator instance serves
		// each element it is given.
		mPaint.setColor(((Rectangle) mElement).getColor());
		mPaint.setStrokeWidth(((Rectangle) mElement).getStrokeWidth());
		mPaint.setAlpha(((Rectangle) mElement).getAlpha());

		// Sets MaskFilter
		mPaint.setMaskFilter(PaintUtil.getMaskFilter(((Rectangle) mElement).getMaskFilter()));

		aCanvas.drawRect(mLeft, mTop, mRight, mBottom, mPaint);

		if (mElement.isSelected())
		{
			// Draw selector
			drawSelector(aCanvas);
		}
	}

}
