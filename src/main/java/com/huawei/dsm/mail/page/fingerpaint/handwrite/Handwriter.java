/*
 * Records finger strokes, keeps their bounding box and, after a half-second pause, either renders
 * the strokes as one scaled PNG word for the HandwriteEditText or, for a tap without movement,
 * moves the cursor or hands the touch to PageManager. Each touch down cancels the pending timer
 * task, so strokes made within the pause join the same word. Touch handling and the timer's word
 * task both lock this view, so a word is not built while a touch is being processed. Paint color,
 * mask filter, alpha and stroke width are copied from the edit text and Text on each accepted
 * touch event.
 */
package com.huawei.dsm.mail.page.fingerpaint.handwrite;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.dsm.mail.element.Text;
import com.huawei.dsm.mail.manager.fingerpaint.FileManager;
import com.huawei.dsm.mail.manager.fingerpaint.PageManager;
import com.huawei.dsm.mail.util.PaintUtil;
import com.huawei.dsm.mail.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * View that records finger strokes and turns each written word into a bitmap
 * inserted into the attached HandwriteEditText.
 */
@SuppressLint("ClickableViewAccessibility")
public class Handwriter extends View {

	/**
	 * Moves under 4 pixels on both axes add no curve segment and do not set mStroked.
	 */
	private static final int TOUCH_TOLERANCE = 4;

	private static final String TAG = "Handwriter";

	/**
	 * The word bitmap is drawn with 20% of the stroke width, because the path has been scaled down
	 * to text size.
	 */
	private static final float WORD_PAINT_WIDTH_RATIO = 0.2f;

	/** The time in millisecond to count down to generate/adjust word */
	private static final long STOP_WRITING_INTERVAL = 500;

	private Timer mTimer;
	private TimerTask mTask;

	// The path draw by your finger
	private final Path mFingerPath = new Path();

	private Paint mFingerPaint = PaintUtil.newPaint();

	/**
	 * Write a character by your finger, then boundary of this word drawing is
	 * recorded for creating a bitmap of this word
	 */
	private float mMaxX, mMaxY;
	/**
	 * A box with all four values zero means no point has been recorded yet for the current word.
	 */
	private float mMinX, mMinY;

	private float mLastX, mLastY;
	/**
	 * Box as it was before the latest recordXY, so touchUp can drop the point a tap's touchDown
	 * added.
	 */
	private float mLastMaxX, mLastMaxY;
	private float mLastMinX, mLastMinY;

	private static final int WORD_HEIGHT = 25;

	private boolean mWriting;
	private boolean mLocked;

	// Whether the word's path holds a stroke, not just the point a touch went down on
	private boolean mStroked;

	private HandwriteEditText mHandwriteEditText;

	private Text mText;

	/**
	 * Target word height in pixels: 25dp rounded, e.g. density 2 gives 50. It is replaced by the
	 * edit text's font line spacing once one is attached.
	 */
	private int mWordHeight;

	private static final int WORD_SPACING = 4;

	/**
	 * Strokes shorter than this many pixels are scaled against the full view height, so small
	 * marks stay small next to full-size letters.
	 */
	private static final int WORD_PATH_MIN_HEIGHT = 150;

	public Handwriter(Context context) {
		super(context);
		mTimer = new Timer();
		init();
	}

	public Handwriter(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTimer = new Timer();
		init();
	}

	private void init() {
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		mWordHeight = (int) (dm.density * WORD_HEIGHT + 0.5);
	}

	public void setHandwriteEditText(HandwriteEditText handwriteEditText) {
		mHandwriteEditText = handwriteEditText;
		if (null != mHandwriteEditText) {
			TextPaint paint = mHandwriteEditText.getPaint();
			Util.log("paint.getFontMetricsInt(null):"
					+ paint.getFontMetricsInt(null));
			mWordHeight = paint.getFontMetricsInt(null);
		}
	}

	public void setWriting(boolean writing) {
		this.mWriting = writing;
	}

	public boolean isWriting() {
		return mWriting;
	}

	public void setLocked(boolean locked) {
		this.mLocked = locked;
	}

	public boolean isLocked() {
		return mLocked;
	}

	public void setText(Text text) {
		this.mText = text;
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawTempPath(canvas);
	}

	private void drawTempPath(Canvas canvas) {
		canvas.drawPath(mFingerPath, mFingerPaint);
	}

	@Override
	public synchronized boolean onTouchEvent(MotionEvent event) {
		// Returning false lets the touch pass to views underneath while writing is off or locked.
		if (mLocked || !mWriting) {
			return false;
		}
		if (null != mHandwriteEditText) {
			if (!mHandwriteEditText.isWriting()) {
				return false;
			}

			mFingerPaint.setColor(mHandwriteEditText.getCurrentTextColor());
			mFingerPaint
					.setMaskFilter(mHandwriteEditText.getPaint().getMaskFilter());
			if (null != mText) {
				if (0 != mText.getAlpha()) {
					mFingerPaint.setAlpha(mText.getAlpha());
				}
				if (0 != mText.getStrokeWidth()) {
					mFingerPaint.setStrokeWidth(mText.getStrokeWidth());
				}
			}
		}

		float x = event.getX();
		float y = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDown(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			touchMove(x, y);
			break;
		case MotionEvent.ACTION_UP:
			touchUp(x, y);
			break;
		}
		return true;
	}

	private void touchDown(float x, float y) {
		// Cancelling the pending task lets a new stroke join the current word. Clearing mTask also
		// makes a task that has already fired skip genWord.
		if (mTask != null) {
			mTask.cancel();
			mTask = null;
		}
		mFingerPath.moveTo(x, y);
		recordXY(x, y);
	}

	private void touchMove(float x, float y) {
		float dx = Math.abs(x - mLastX);
		float dy = Math.abs(y - mLastY);
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			// The curve ends at the midpoint of the last and current points, with the last point
			// as control, which smooths the line.
			mFingerPath.quadTo(mLastX, mLastY, (x + mLastX) / 2,
					(y + mLastY) / 2);
			recordXY(x, y);
			mStroked = true;
			invalidate();
		}
	}

	private void touchUp(float x, float y) {
		if (mStroked) {
			mFingerPath.quadTo(mLastX, mLastY, (x + mLastX) / 2,
					(y + mLastY) / 2);
			recordXY(x, y);
			invalidate();
			/** count down to generate word */
			countDownToGenWord();
		} else {
			// A tap restores the box from before its touch-down point, so taps do not enlarge the
			// next word's box.
			mMinX = mLastMinX;
			mMaxX = mLastMaxX;
			mMinY = mLastMinY;
			mMaxY = mLastMaxY;
			/** count down to adjust cursor */
			countDownToAdjustCursor(x, y);
		}
	}

	private void recordXY(float x, float y) {
		mLastX = x;
		mLastY = y;

		mLastMinX = mMinX;
		mLastMaxX = mMaxX;
		mLastMinY = mMinY;
		mLastMaxY = mMaxY;
		// restoreFlags zeroes the box after each word, so the first point sets both corners.
		if ((0 == mMaxX) && (0 == mMaxY) && (0 == mMinX) && (0 == mMinY)) {
			mMaxX = x;
			mMinX = x;
			mMaxY = y;
			mMinY = y;
		} else {
			mMinX = Math.min(mMinX, x);
			mMinY = Math.min(mMinY, y);
			mMaxX = Math.max(mMaxX, x);
			mMaxY = Math.max(mMaxY, y);
		}
	}

	/**
	 * Count down to generate a word; a new touch down cancels it
	 */
	private void countDownToGenWord() {
		mTask = new TimerTask() {
			@Override
			public void run() {
				// The view lock and the identity check stop a task cancelled by a later touch down
				// from building a word.
				synchronized (Handwriter.this) {
					if (mTask == this) {
						genWord();
					}
				}
			}
		};

		mTimer.schedule(mTask, STOP_WRITING_INTERVAL);
	}

	/**
	 * Count down to adjust cursor; a new touch down cancels it
	 * 
	 * @param x
	 *            adjust cursor to x
	 * @param y
	 *            adjust cursor to y
	 */
	private void countDownToAdjustCursor(final float x, final float y) {
		// A tap inside the edit text moves its cursor, converted to the edit text's coordinates,
		// after the pause. A tap elsewhere is passed at once to PageManager.touchDown.
		if (null != mHandwriteEditText && mHandwriteEditText.contains(x, y)) {
			mTask = new TimerTask() {
				@Override
				public void run() {
					if (mHandwriteEditText != null) {
						Util.log(TAG, "countDownToAdjustCursor");
						mHandwriteEditText.postAdjustCursor(x
								- mHandwriteEditText.getLeft(), y
								- mHandwriteEditText.getTop());

					}
				}
			};
			mTimer.schedule(mTask, STOP_WRITING_INTERVAL);
		} else {
			Util.log("Handwriter#countDownToAdjustCursor, cancel writing");
			PageManager.getInstance().touchDown(x, y);
		}
	}

	/**
	 * 1. Generate a word by path. 2.Concatenate this word with EditText
	 */
	private void genWord() {
		Log.d(TAG, "gen one word");
		float width = 0;
		float height = 0;
		float lineWidth = mFingerPaint.getStrokeWidth();
		// The box is padded by the stroke width so thick lines are not cut off, then clamped to
		// the view.
		mMinX = Math.max(0f, mMinX - lineWidth);
		mMinY = Math.max(0f, mMinY - lineWidth);
		mMaxX = Math.min(getWidth(), mMaxX + lineWidth);
		mMaxY = Math.min(getHeight(), mMaxY + lineWidth);

		width = mMaxX - mMinX;
		height = mMaxY - mMinY;

		/** Set boundary to fit path */
		Util.log("srcWidth: " + width + ", srcHeight: " + height);
		// Example: a stroke 80 high with 200 width on an 800-high view uses height 800 and top 0.
		// With mWordHeight 50 the ratio is 0.0625, giving dstWidth 12.
		if (height < WORD_PATH_MIN_HEIGHT) {
			height = getHeight();
			mMinY = 0;
		}
		float ratio = mWordHeight / height;

		int dstWidth = (int) (width * ratio);

		Matrix mat = new Matrix();

		// Translating before scaling moves the box's top-left corner to the bitmap origin.
		mat.postTranslate(-mMinX, -mMinY);
		mat.postScale(ratio, ratio);

		mFingerPath.transform(mat);

		FileOutputStream out = null;
		try {
			File file = FileManager.genTempWord(getContext());
			if (null != file) {
				out = new FileOutputStream(file);

				// WORD_SPACING adds 4 transparent pixels after each word as a gap.
				Bitmap wordBitmap = Bitmap.createBitmap(dstWidth + WORD_SPACING,
						mWordHeight, Bitmap.Config.ARGB_8888);
				Canvas c = new Canvas(wordBitmap);
				float originWidth = mFingerPaint.getStrokeWidth();
				float lastWidth = originWidth;
				if (null != mHandwriteEditText) {
					if (null != mHandwriteEditText.getTag()) {
						// The stroke width comes from the edit text's Text tag when one is set;
						// otherwise the finger paint's own width is used.
						lastWidth = ((Text) mHandwriteEditText.getTag())
								.getStrokeWidth();
					}
				}
				mFingerPaint.setStrokeWidth(lastWidth * WORD_PAINT_WIDTH_RATIO);
				c.drawPath(mFingerPath, mFingerPaint);
				// The finger paint's width is restored so the next on-screen stroke keeps its
				// size.
				mFingerPaint.setStrokeWidth(originWidth);
				wordBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				/**
				 * Concatenate this word with EditText
				 */
				if ((null != file) && (null != mHandwriteEditText)) {
					mHandwriteEditText.postInsertWord(file, wordBitmap);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (null != out) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		/** Clear the path and the recorded boundary for the next word */
		mFingerPath.reset();
		// The path, stroke flag and box are cleared so the next touch down starts a new word.
		mStroked = false;
		restoreFlags();

		// postInvalidate is used because this runs on the Timer thread, not the UI thread.
		postInvalidate();

	}

	private void restoreFlags() {
		mMinX = mMinY = mMaxX = mMaxY = 0;
	}

}
