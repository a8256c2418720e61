package com.huawei.dsm.mail.manager.fingerpaint.operator;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.huawei.dsm.mail.util.PaintUtil;

/**
 * Base for operators that track an element's bounding box in float coordinates and turn touches
 * into edge, move or no-op codes.
 */
public abstract class BaseOperator implements IOperator
{
    protected float mLeft;
    protected float mTop;
    protected float mRight;
    protected float mBottom;
    protected float mWidth;
    protected float mHeight;

    /**
     * Both paints are static, so every operator shares them; each draw must set every attribute it
     * relies on before drawing.
     */
    protected static Paint mPaint = PaintUtil.newPaint();
    protected static Paint mSelectorPaint = PaintUtil.newPaint();

    public BaseOperator()
    {
    }

    @Override
    public int getHit(float x, float y)
    {
        Rect r = new Rect(Math.round(mLeft), Math.round(mTop), Math.round(mRight), Math.round(mBottom));
        int retval = IOperator.GROW_NONE;
        // An edge only counts as hit when the point also lies within 20 pixels of the box along
        // the other axis, so far-off touches on the edge's line are ignored.
        boolean verticalCheck = (y >= r.top - 20.0F) && (y < r.bottom + 20.0F);
        boolean horizCheck = (x >= r.left - 20.0F) && (x < r.right + 20.0F);
        
        // Allow movement before and up to the max box size limits of
        // the left and right edges.
        if (Math.abs(r.left - x) < 20.0F && verticalCheck) {
            retval |= IOperator.GROW_LEFT_EDGE;
        }
        // Same thing for right edge.
        if (Math.abs(r.right - x) < 20.0F && verticalCheck) {
            retval |= IOperator.GROW_RIGHT_EDGE;
        }
        
        // Allow movement before and up to the max box size of bottom and top edges.
        if (Math.abs(r.top - y) < 20.0F && horizCheck) {
            retval |= IOperator.GROW_TOP_EDGE;
        }
        // Same thing for bottom edge.
        if (Math.abs(r.bottom - y) < 20.0F && horizCheck) {
            retval |= IOperator.GROW_BOTTOM_EDGE;
        }
        
        // No edge was hit.
        if (retval == IOperator.GROW_NONE) {
            // A point inside the rectangle moves the whole element.
            if (r.contains((int) x, (int) y)) {
                // Set the move bit.
                retval = IOperator.MOVE;
            }
        }
        
        return retval;
    }
    
    public void drawSelector(Canvas canvas)
    {
        mSelectorPaint.setColor(Color.GRAY);
        mSelectorPaint.setStrokeWidth(5);
        // The outline sits 5 pixels outside the element bounds so it does not overlap the shape's
        // own stroke.
        canvas.drawRect(mLeft - 5, mTop - 5, mRight + 5, mBottom + 5, mSelectorPaint);
    }
    
}
