package com.huawei.dsm.mail.util;

import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * The finger-paint pens: one shared pen that the user's colour, width, mode and eraser settings
 * change, and fresh pens with the same defaults. Mask filters go by index: 0 normal, 1 relief,
 * 2 fuzzy, 3 hollow.
 */
public class PaintUtil {

    private static final float DEFAULT_WIDTH = 5;

    /**
     * Array positions are the indexes in the class comment. Emboss uses light direction (1,1,1),
     * ambient 0.4, specular 6 and blur radius 3.5.
     */
    private static final MaskFilter[] MASK_FILTERS = {
            null,
            new EmbossMaskFilter(new float[] { 1, 1, 1 }, 0.4f, 6, 3.5f),
            new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL),
            new BlurMaskFilter(8, BlurMaskFilter.Blur.OUTER) };

    /**
     * Created on first use and shared by every caller, so settings last for the whole process.
     */
    private static Paint sGlobalPaint;

    /**
     * The index is kept separately because the Paint holds only the filter object.
     */
    private static int sMaskFilter;

    /**
     * The pen that draws curves and gives new elements their colour and width.
     */
    public static Paint globalPaint() {
        if (sGlobalPaint == null) {
            sGlobalPaint = newPaint();
        }
        return sGlobalPaint;
    }

    /**
     * A new round-ended black stroke pen.
     */
    public static Paint newPaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(DEFAULT_WIDTH);
        return paint;
    }

    /**
     * The mask filter for an index; null for normal or an unknown index.
     */
    public static MaskFilter getMaskFilter(int index) {
        // A negative index or one of 4 or above gives null, the same as normal.
        return index > 0 && index < MASK_FILTERS.length ? MASK_FILTERS[index] : null;
    }

    /**
     * The shared pen's mask filter index.
     */
    public static int getMaskFilter() {
        return sMaskFilter;
    }

    public static void setMaskFilter(int index) {
        // The index is stored unchecked, so setMaskFilter(7) reports 7 while the pen draws
        // normally.
        sMaskFilter = index;
        globalPaint().setMaskFilter(getMaskFilter(index));
    }

    /**
     * Whether the shared pen erases (clears the pixels it covers).
     */
    public static boolean isClearMode() {
        // Any xfermode counts as clear mode, so setting a different xfermode on this pen elsewhere
        // would also read as clearing.
        return globalPaint().getXfermode() != null;
    }

    public static void setClearMode(boolean clear) {
        // CLEAR erases what the stroke covers. Null brings back normal drawing.
        globalPaint().setXfermode(clear ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
    }
}
