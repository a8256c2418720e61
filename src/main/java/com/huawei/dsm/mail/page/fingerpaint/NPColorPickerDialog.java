/*
 * Shows a dialog holding a custom view with a hue ring, a center swatch and a horizontal shade
 * bar, and reports the picked color through OnColorChangedListener. The constructor takes the
 * starting color from the given element or, when it is null, from the global paint. It then stores
 * the screen size in static fields and builds the view, which computes its sizes from those
 * fields. Touches on the ring or the bar change the swatch color. A press that starts and ends
 * inside the swatch dismisses the dialog and passes the element and the swatch color to the
 * listener.
 */
package com.huawei.dsm.mail.page.fingerpaint;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.dsm.mail.R;
import com.huawei.dsm.mail.element.ColoredElement;
import com.huawei.dsm.mail.util.CustomDialogBuilder;
import com.huawei.dsm.mail.util.PaintUtil;

/**
 * Color picker dialog.
 */
public class NPColorPickerDialog {
    private Dialog mDialog;
    private Context mContext;
    private ColoredElement mElement;
    private int mInitialColor;    
    private ColorPickerView mColorPickerView;
    private static int mScreenWidth;
    private static int mScreenHeight;
    private OnColorChangedListener mOnColorChangedListener;
    
    /**
     * Constructor NPColorPickerDialog.
     * @param context
     * @param element
     * @param listener
     * @param width
     * @param height
     */
    public NPColorPickerDialog(Context context, 
    		ColoredElement element, OnColorChangedListener listener,
    			int width, int height) {
        mContext = context;
        mOnColorChangedListener = listener;
        mElement = element;
        if (element == null ) {
            mInitialColor = PaintUtil.globalPaint().getColor();
        }else{
            mInitialColor = element.getColor();
        }
        // Must come before the view is created below, because ColorPickerView computes its center,
        // radii and bar height from these static fields in its field initializers.
        mScreenWidth = width;
        mScreenHeight = height;
        mColorPickerView = new ColorPickerView(mContext, mOnColorChangedListener, mInitialColor);
    }
    
    /**
     * show.
     */
    public void show() {
        // The dialog is built on the first call and reused, so later calls show the same view with
        // whatever swatch color it last had.
        if (mDialog == null) {
            mDialog = new CustomDialogBuilder(mContext)
            .setTitle(R.string.color_picker_title)
            .setView(mColorPickerView)
            .create();
        }
        mDialog.show();
    }
   
    /**
     * @Title ColorPickerView
     * @Description   Draw the color wheel.
     */
    private class ColorPickerView extends View {
        private static final float PI = 3.1415926f;
        private static final int TOUCH_EXTENDED = 10;
        private static final int RECT_INTERVAL = 30;

        private Paint mPaint;
        private Paint mCenterPaint;
        private Paint mHSVPaint;
        private final int[] mColors;
        private OnColorChangedListener mListener;
        private int[] mHSVColors;
        /**
         * All sizes scale from the shorter screen side; e.g. for 480 by 800 the center is at
         * 160,160, the swatch radius is 48, the ring is 80 wide and the bar is 43 tall.
         */
        private int CENTER_X = Math.min(mScreenWidth, mScreenHeight)/3;
        private int CENTER_Y = Math.min(mScreenWidth, mScreenHeight)/3;
        private int CENTER_RADIUS = Math.min(mScreenWidth, mScreenHeight)/10;
        private int OUTER_RING_WIDTH = Math.min(mScreenWidth, mScreenHeight)/6;
        private int rectHeight = Math.min(mScreenWidth, mScreenHeight)/11;
        /**
         * Radius of the ring's stroke centerline, set on each draw and reused by touch handling;
         * with the sizes above it is 160 - 40 = 120, so the ring's outer edge is at 160.
         */
        private float outer_ring_location;
        private boolean mTrackingCenter;
        private boolean mHighlightCenter;
        /**
         * When false, the next draw keeps the existing bar gradient instead of rebuilding it from
         * the swatch color, so picking from the bar does not shift the bar's own middle stop.
         */
        private boolean mRedrawHSV;

        ColorPickerView(Context context, 
        		OnColorChangedListener listener,int color) {
            super(context);
            mListener = listener;
            // Seven opaque stops whose first and last entries are equal, so the sweep closes with
            // no seam; touch handling reads the same array to map an angle back to a color.
            mColors = new int[] { 0xFFFF0000, 0xFFFF00FF, 0xFF0000FF,
                                  0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000 };
            Shader s = new SweepGradient(0, 0, mColors, null);
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setShader(s);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(OUTER_RING_WIDTH);
            mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mCenterPaint.setColor(color);
            mCenterPaint.setStrokeWidth(5);
            // The middle entry is replaced by the swatch color each time the bar gradient is
            // rebuilt.
            mHSVColors = new int[] {0xFF000000, color, 0xFFFFFFFF};
            mHSVPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mHSVPaint.setStrokeWidth(10);
            mRedrawHSV = true;
        }

        @Override 
        protected void onDraw(Canvas canvas) {
            outer_ring_location = CENTER_X - mPaint.getStrokeWidth()*0.5f; 
            canvas.translate(CENTER_X, CENTER_Y);
            int centercolor = mCenterPaint.getColor();
            if (mRedrawHSV) {
                mHSVColors[1] = centercolor;
                mHSVPaint.setShader(new LinearGradient(-CENTER_X, 0,
                		CENTER_X, 0, mHSVColors, null, Shader.TileMode.CLAMP));
            }
            canvas.drawOval(new RectF(-outer_ring_location, 
            		-outer_ring_location,
            		outer_ring_location, 
            		outer_ring_location), mPaint);
            canvas.drawCircle(0, 0, CENTER_RADIUS, mCenterPaint);
            // The bar starts RECT_INTERVAL below the ring's outer edge; with the example sizes it
            // covers y 190 to 233 in translated coordinates.
            canvas.drawRect(new RectF(-CENTER_X, 
            		outer_ring_location + OUTER_RING_WIDTH/2 + RECT_INTERVAL, 
            			CENTER_X, 
            			(outer_ring_location + OUTER_RING_WIDTH/2 
            				+ RECT_INTERVAL + rectHeight)), 
            					mHSVPaint);
            // While a press that began in the swatch is held, a ring is drawn around it: opaque
            // while the finger is inside, half transparent once it has moved out.
            if (mTrackingCenter) {
                mCenterPaint.setStyle(Paint.Style.STROKE);
                if (mHighlightCenter) {
                    mCenterPaint.setAlpha(0xFF);
                } else {
                    mCenterPaint.setAlpha(0x80);
                } 
                canvas.drawCircle(0,
                		0,
                		CENTER_RADIUS + mCenterPaint.getStrokeWidth(),
                		mCenterPaint);
                // setAlpha changed the paint's color, so the style and the saved color are
                // restored before the swatch is filled again.
                mCenterPaint.setStyle(Paint.Style.FILL);
                mCenterPaint.setColor(centercolor);
            }
            // Reset after each draw, so only the draw that directly follows a bar pick skips the
            // rebuild.
            mRedrawHSV = true;
        }

        @Override 
        protected void onMeasure(int widthMeasureSpec,
        		int heightMeasureSpec) {
            // e.g. (160 + 43) * 2 = 406 for the 480-wide example, which leaves room for the bar
            // below the ring.
            setMeasuredDimension(CENTER_X * 2, (CENTER_Y + rectHeight) * 2);
        }

        private int ave(int s, int d, float p) {
            // Blends one channel linearly and rounds; e.g. ave(0, 255, 0.5f) gives 0 +
            // round(127.5) = 128.
            return s + java.lang.Math.round((p * (d - s)));
        }

        /**
         * interpolate a color from the list.
         * @param colors
         * @param unit
         * @return
         */
        private int interpColor(int colors[], float unit) {
            if (unit <= 0) {
                return colors[0];
            }
            if (unit >= 1) {
                return colors[colors.length - 1];
            }
            // e.g. with seven stops and unit 0.25, p = 1.5, so i = 1 and the result lies halfway
            // between stops 1 and 2 in each channel.
            float p = unit * (colors.length - 1);
            int i = (int)p;
            p -= i;

            // now p is just the fractional part [0...1) 
            // and i is the index
            int c0 = colors[i];
            int c1 = colors[i+1];
            int a = ave(Color.alpha(c0), Color.alpha(c1), p);
            int r = ave(Color.red(c0), Color.red(c1), p);
            int g = ave(Color.green(c0), Color.green(c1), p);
            int b = ave(Color.blue(c0), Color.blue(c1), p);
            return Color.argb(a, r, g, b);
        }

        @Override 
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX() - CENTER_X;
            float y = event.getY() - CENTER_Y;
            boolean inCenter = java.lang.Math.sqrt(x * x + y * y) <= CENTER_RADIUS;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mTrackingCenter = inCenter;
                    if (inCenter) {
                        mHighlightCenter = true;
                        invalidate();
                        break;
                    }
                // A press outside the swatch has no break and falls through to here, so tapping
                // the ring or the bar picks a color at once.
                case MotionEvent.ACTION_MOVE:
                    if (mTrackingCenter) {
                        if (mHighlightCenter != inCenter) {
                            mHighlightCenter = inCenter;
                            invalidate();
                        }
                    } else if(x >= -CENTER_X & x <= CENTER_Y 
                    		& y <= outer_ring_location + OUTER_RING_WIDTH/2 
                    			+ rectHeight + RECT_INTERVAL + TOUCH_EXTENDED 
                    				& y >= outer_ring_location + OUTER_RING_WIDTH/2 
                    					+RECT_INTERVAL - TOUCH_EXTENDED) {
                        int c0, c1;
                        float p;
                        // The left half blends from the first bar stop to the swatch color, the
                        // right half from the swatch color to the last stop; e.g. x = -CENTER_X /
                        // 2 gives p = 0.5.
                        if (x < 0) {
                            c0 = mHSVColors[0];
                            c1 = mHSVColors[1];
                            p = (x + CENTER_X) / CENTER_X;
                        } else {
                            c0 = mHSVColors[1];
                            c1 = mHSVColors[2];
                            p = x / CENTER_X;
                        }
                        int a = ave(Color.alpha(c0), Color.alpha(c1), p);
                        int r = ave(Color.red(c0), Color.red(c1), p);
                        int g = ave(Color.green(c0), Color.green(c1), p);
                        int b = ave(Color.blue(c0), Color.blue(c1), p);
                        mCenterPaint.setColor(Color.argb(a, r, g, b));
                        mRedrawHSV = false;
                        invalidate();
                    } else {
                        float angle = (float)java.lang.Math.atan2(y, x);
                        // need to turn angle [-PI ... PI] into unit [0....1]
                        float unit = angle/(2*PI);
                        if (unit < 0) {
                            unit += 1;
                        }
                        mCenterPaint.setColor(interpColor(mColors, unit));
                        invalidate();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (mTrackingCenter) {
                        if (inCenter) { 
                            // Only a press that both began and ended inside the swatch confirms;
                            // the listener gets the constructor's element, which may be null.
                            mDialog.dismiss();
                            mListener.colorChanged(mElement, mCenterPaint.getColor());
                        }
                        mTrackingCenter = false;
                        invalidate();
                    }
                    break; 
                default:
                    break;
            }
            // Returning true for every action keeps this view receiving the move and up events of
            // each gesture.
            return true;
        }
    }

    /**
     * @Title OnColorChangedListener
     * @Description Callback to listen when a color is picked by using the color picker dialog.
     */
    public interface OnColorChangedListener {
        /**
         * Called when a color is picked by using the color picker dialog.
         *
         * @param element The element which need to change color
         * @param color The new color
         */
        public void colorChanged(ColoredElement element, int color);
    }
}
