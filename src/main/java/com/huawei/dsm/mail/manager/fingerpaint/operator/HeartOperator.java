/*
 * Draws a heart element as a curve traced by fx and fy and mirrored about the vertical center
 * line, using the shared paint styled from the element, with the selector outline when selected.
 * drawHeart strokes the curve as line segments, while heartPath builds the same outline as a Path
 * from raw bounds.
 */
package com.huawei.dsm.mail.manager.fingerpaint.operator;

import android.graphics.Canvas;
import android.graphics.Path;

import com.huawei.dsm.mail.element.Heart;
import com.huawei.dsm.mail.util.PaintUtil;

public class HeartOperator extends ElementOperator
{

    @Override
    public void draw(Canvas canvas)
    {
        if (null == canvas || null == mElement) {
            return;
        }
        
        mPaint.setColor(((Heart) mElement).getColor());
        mPaint.setStrokeWidth(((Heart) mElement).getStrokeWidth());
        mPaint.setAlpha(((Heart) mElement).getAlpha());
        mPaint.setMaskFilter(PaintUtil.getMaskFilter(((Heart) mElement).getMaskFilter()));
        
        drawHeart(canvas);

        if (mElement.isSelected()) {
            drawSelector(canvas);
        }
    }

    private void drawHeart(Canvas canvas)
    {
        int t;
        float x1, y1, x2, y2;
        
        // The unscaled radius peaks at 1600 when t is 20, so scaling by the shorter side over 1600
        // keeps the farthest point that distance from the origin. The origin is the bottom-edge
        // center, truncated to whole pixels.
        final double multiplier = Math.min(mWidth, mHeight) / 1600.0F;
        final int X_TRANSLATION = (int) ((mLeft + mRight) / 2);
        final int Y_TRANSLATION = (int) (mBottom);
                
        x1 = fx(0, multiplier);
        y1 = fy(0, multiplier);
        // Each one-degree step draws a right-half segment and its mirror, running from the notch
        // at t 0 to the tip at t 60.
        for (t = 1; t <= 60; t += 1) {
            x2 = fx(t, multiplier);
            y2 = fy(t, multiplier);
            canvas.drawLine(x1 + X_TRANSLATION, y1 + Y_TRANSLATION, x2 + X_TRANSLATION, y2 + Y_TRANSLATION, mPaint);
            canvas.drawLine(X_TRANSLATION - x1, y1 + Y_TRANSLATION, X_TRANSLATION - x2, y2 + Y_TRANSLATION, mPaint);
            x1 = x2;
            y1 = y2;
        }
    }

    public static Path heartPath(float left, float top, float right, float bottom) 
    {
        Path path = new Path();
        
        float width = right - left;
        float height = bottom - top;
        
        float x1, y1, x2, y2;
        int t;

        final double multiplier = Math.min(width, height) / 1600.0F;
        final int X_TRANSLATION = (int) ((left + right) / 2);
        final int Y_TRANSLATION = (int) (bottom);
                
        x1 = fx(0, multiplier);
        y1 = fy(0, multiplier);
        path.moveTo(X_TRANSLATION + x1, Y_TRANSLATION + y1);
        for (t = 1; t <= 60; t += 1) {
            x2 = fx(t, multiplier);
            y2 = fy(t, multiplier);
            path.lineTo(x2 + X_TRANSLATION, Y_TRANSLATION + y2);
        }
        // The second loop walks the mirrored left half from the tip back to the notch, ending
        // where the path started.
        for (t = 60; t >= 0; t--) {
            x2 = fx(t, multiplier);
            y2 = fy(t, multiplier);
            path.lineTo(-x2 + X_TRANSLATION, Y_TRANSLATION + y2);
        }
        return path; 
    }
    
    /**
     * Polar form with radius -t² + 40t + 1200 at angle t degrees. With multiplier 0.1, t 0 gives
     * (0, -120), t 20 gives about (54.7, -150.4), and t 60 gives radius 0, the tip at the origin.
     */
    public static float fx(double t, double multiplier) 
    {
        return (float) ((-1 * t * t + 40 * t + 1200) * multiplier * Math.sin(Math.PI * t / 180));
    }

    public static float fy(double t, double multiplier) 
    {
        return (float) (-1 * (-1 * t * t + 40 * t + 1200) * multiplier * Math.cos(Math.PI * t / 180));
    }
    
}
