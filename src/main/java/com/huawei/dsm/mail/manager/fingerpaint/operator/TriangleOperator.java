/*
 * Draws a triangle element from its bounds, with the apex at the top centre and the base along the
 * bottom edge, using the element's color, stroke width, alpha and mask filter.
 */
package com.huawei.dsm.mail.manager.fingerpaint.operator;

import android.graphics.Canvas;
import android.graphics.Path;

import com.huawei.dsm.mail.element.Triangle;
import com.huawei.dsm.mail.util.PaintUtil;

public class TriangleOperator extends ElementOperator {
    @Override
    public void draw(final Canvas canvas) {
        if ((null != canvas) && (null != mElement)) {

            mPaint.setColor(((Triangle) mElement).getColor());
            mPaint.setStrokeWidth(((Triangle) mElement).getStrokeWidth());
            mPaint.setAlpha(((Triangle) mElement).getAlpha());
            mPaint.setMaskFilter(PaintUtil.getMaskFilter(((Triangle) mElement).getMaskFilter()));

            // A new path is built on each draw from the current bounds.
            Path path = new Path();
            path.moveTo((mLeft + mRight) / 2f, mTop);
            path.lineTo(mRight, mBottom);
            path.lineTo(mLeft, mBottom);
            path.close();
            canvas.drawPath(path, mPaint);

            // The selector is drawn over the shape only for a selected element.
            if (mElement.isSelected()) {
                drawSelector(canvas);
            }
        }
    }
}
