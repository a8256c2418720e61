/*
 * Draws a circle element through the shared static paint, restyled from the element on every call,
 * with the selector outline when selected.
 */
package com.huawei.dsm.mail.manager.fingerpaint.operator;

import android.graphics.Canvas;

import com.huawei.dsm.mail.element.Circle;
import com.huawei.dsm.mail.util.PaintUtil;

public class CircleOperator extends ElementOperator
{

    @Override
    public void draw(Canvas canvas)
    {
        if (null == canvas || null == mElement) {
            return;
        }
        
        mPaint.setColor(((Circle) mElement).getColor());
        mPaint.setStrokeWidth(((Circle) mElement).getStrokeWidth());
        // Alpha is set after the color because setColor replaces the alpha as well.
        mPaint.setAlpha(((Circle) mElement).getAlpha());
        mPaint.setMaskFilter(PaintUtil.getMaskFilter(((Circle) mElement).getMaskFilter()));
        
        // The circle is centered in the bounds with radius half the shorter side: bounds 0,0 to
        // 100,60 give center (50,30) and radius 30.
        canvas.drawCircle((mLeft + mRight) / 2f, (mTop + mBottom) / 2f, Math.min(mWidth, mHeight) / 2f, mPaint);

        if (mElement.isSelected()) {
            drawSelector(canvas);
        }
    }

    
}
