/*
 * Draws 27 section labels stacked in equal-height cells and turns touches into a cell index from
 * the finger's y position. mChoose carries the touched cell from onTouchEvent to onDraw, which
 * highlights it, and the listener fires only when that index changes.
 */
package com.huawei.dsm.mail.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical bar of the list's sections, "#" and "A" to "Z". Touching it, or sliding along it,
 * tells the listener each letter the finger reaches.
 */
public class IndexerView extends View {

    private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
        "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    /**
     * Told of the letter under the finger each time it changes.
     */
    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private OnTouchingLetterChangedListener mListener;

    /**
     * Index of the highlighted letter; -1 means none, so the first touch of a gesture always
     * counts as a change.
     */
    private int mChoose = -1;

    private final Paint mPaint = new Paint();

    public IndexerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setAntiAlias(true);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = getHeight() / (float) LETTERS.length;
        // The text fits both the cell height and the bar width, at 80% of the smaller of the two.
        mPaint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.8f));
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(i == mChoose ? Color.BLUE : Color.DKGRAY);
            // The baseline sits a fifth of a cell above each cell's bottom: in a 540-pixel view a
            // cell is 20 high, so "B" (i = 2) is drawn at 20 * 3 - 4 = 56.
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * (i + 1) - cell * 0.2f, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mChoose = -1;
            invalidate();
            return true;
        }
        // Maps y proportionally onto a cell: in a 540-pixel view, y = 45 gives 45 / 540 * 27 =
        // 2.25, so index 2, "B"; the clamp keeps a finger slid above or below the bar on "#" or
        // "Z".
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        if (index != mChoose) {
            mChoose = index;
            if (mListener != null) {
                mListener.onTouchingLetterChanged(LETTERS[index]);
            }
            invalidate();
        }
        return true;
    }
}
