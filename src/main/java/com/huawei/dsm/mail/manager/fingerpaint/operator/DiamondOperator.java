/*
 * Draws a diamond element as a path inscribed in its bounds, using the shared paint styled from
 * the element, with the selector outline when the element is selected.
 */
package com.huawei.dsm.mail.manager.fingerpaint.operator;

import android.graphics.Canvas;
import android.graphics.Path;

import com.huawei.dsm.mail.element.Diamond;
import com.huawei.dsm.mail.util.PaintUtil;

public class DiamondOperator extends ElementOperator
{

    @Override
    public void draw(Canvas canvas)
    {
        if (null == canvas || null == mElement) {
            return;
        }
        
        mPaint.setColor(((Diamond) mElement).getColor());
        mPaint.setStrokeWidth(((Diamond) mElement).getStrokeWidth());
        mPaint.setAlpha(((Diamond) mElement).getAlpha());
        mPaint.setMaskFilter(PaintUtil.getMaskFilter(((Diamond) mElement).getMaskFilter()));
        
        // The vertices are the midpoints of the left, top, right and bottom edges: bounds 0,0 to
        // 80,40 give (0,20), (40,0), (80,20) and (40,40).
        Path path = new Path();
        path.moveTo(mLeft, (mTop + mBottom) / 2f);
        path.lineTo((mLeft + mRight) / 2f, mTop);
        path.lineTo(mRight, (mTop + mBottom) / 2f);
        path.lineTo((mLeft + mRight) / 2f, mBottom);
        path.close();

        canvas.drawPath(path, mPaint);

        if (mElement.isSelected()) {
            drawSelector(canvas);
        }
    }

    
}
