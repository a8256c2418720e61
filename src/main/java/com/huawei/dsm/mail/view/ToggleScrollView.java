/*
 * A ScrollView that can have its scrolling switched off and that draws a draggable thumb along its
 * right edge, which fades out once scrolling stops. Touch handling sets mFling or mTouchScrollBar,
 * draw() turns those into full opacity and sets startDraw, and a background thread lowers the
 * alpha every SLEEP_DURATION ms while the scroll position holds still. Because that thread cannot
 * touch the view, it posts UPDATE to the main-looper handler, which redraws. showFastScroll(true)
 * must be called for the thumb to exist; detaching stops the thread and attaching restarts it.
 */
package com.huawei.dsm.mail.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.huawei.dsm.mail.R;

public class ToggleScrollView extends ScrollView {
	private Drawable mThumbDrawable;
	private boolean mFling = false;
	private boolean startDraw = false;
	private Thread mThread;
	/**
	 * mFakeAlpha counts down from MAX_ALPHA as a delay: mAlpha only starts dropping once
	 * mFakeAlpha reaches CRITICAL_VALUE.
	 */
	private int mAlpha = 0, mFakeAlpha = 0;
	private boolean mFastScroll = false;
	private boolean mTouchScrollBar = false;
	private int mLastMoveY;
	private static final int HEIGHT_OFFSET = 50;
	//if scroll one time out out screen,isn't fast scroll
	private static final int MIN_PAGE = 2;
	private static final int UPDATE = 100;
	private static final int MAX_ALPHA = 240;

	private GestureDetector mDetector;
	private static final int ALPHA_OFFSET = 12;
	private static final int FAKE_ALPHA_OFFSET = 5;
	private static final int SLEEP_DURATION = 20;
	private static final int CRITICAL_VALUE = 100;
	/**
	 * Updates the screen depending on what messages are sent to it.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case UPDATE:
				invalidate();
				break;
			}
		}
	};
	/**
	 * When false, touches are swallowed and never intercepted, so the content cannot be scrolled.
	 */
	private boolean mScrolling = true;

	public ToggleScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDetector = new GestureDetector(new YScrollDetector());
	}

	public void setScrolling(boolean isScrolling) {
		mScrolling = isScrolling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			mFling = false;
			break;
		}
		if (mScrolling) {
			return super.onTouchEvent(ev);
		}

		// Consumes the event so it does not reach parent views, even though nothing scrolls.
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			mFling = false;
			break;

		case MotionEvent.ACTION_MOVE:
			mFling = true;
			break;
		}

		boolean b = false;
		if (!mScrolling) {
			return b;
		} else {
			b = super.onInterceptTouchEvent(ev);
			// After DOWN, the view intercepts only if the gesture detector reports a scroll that
			// is more vertical than horizontal, leaving horizontal drags to the children.
			if (ev.getAction() != MotionEvent.ACTION_DOWN
					&& !mDetector.onTouchEvent(ev))
				return false;
			return b;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {

		case MotionEvent.ACTION_DOWN:
			// A press inside the thumb's right-edge column and its current vertical bounds starts
			// a thumb drag, which bypasses ScrollView handling until UP or CANCEL.
			if (mThumbDrawable != null
					&& ev.getX() > getWidth() - mThumbDrawable.getIntrinsicWidth()
					&& ev.getY() >= mThumbDrawable.getBounds().top
					&& ev.getY() <= mThumbDrawable.getBounds().bottom) {
				mTouchScrollBar = true;
				mLastMoveY = (int) ev.getY();
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mTouchScrollBar) {
				int y = (int) (getScrollY() + ev.getY() - mLastMoveY);
				Math.max(Math.min(y,
						computeVerticalScrollRange() - getHeight()
								+ getPaddingBottom() + getPaddingTop()), 0);
				// Finger movement is scaled by the scrollable extent over the view height: with
				// height 800 and range 2000, a 40 px drag gives rate 0.05 and moves the content 60
				// px.
				float rate = (ev.getY() - mLastMoveY) / getHeight();
				y = (int) (getScrollY() + rate
						* (computeVerticalScrollRange() - getHeight()));
				scrollTo(getScrollX(), y);
				mLastMoveY = (int) ev.getY();
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (mTouchScrollBar) {
				mTouchScrollBar = false;
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (mThumbDrawable == null) {
			return;
		}
		int height = getHeight() - HEIGHT_OFFSET;
		// With getHeight 850 and range 2000: height is 800 and scrollBarHeight is 800 -
		// 640000/2000 = 480.
		int scrollBarHeight = height - height * height / computeVerticalScrollRange();
		// do not show scroll bar, when page is short less than two times
		if (scrollBarHeight <= 0 || computeVerticalScrollRange() / getHeight() < MIN_PAGE) {
			return;
		}

		int width = mThumbDrawable.getIntrinsicWidth();
		int thumbHeight = mThumbDrawable.getIntrinsicHeight();
		int x = getWidth();
		int y = getScrollY();

		// Continuing the example, 800*800/480 = 1333, so at scrollY 1000 the thumb top is
		// 1333*1000/2000 = 666.
		int top = height * height / scrollBarHeight * getScrollY()
		/ computeVerticalScrollRange();
		mThumbDrawable.setBounds(x - width, top, x, top + thumbHeight);
		// Any active fling or thumb drag restores full opacity and arms the fade thread.
		if (mFling || mTouchScrollBar) {
			mAlpha = MAX_ALPHA;
			mFakeAlpha = MAX_ALPHA;
			startDraw = true;
		}
		mThumbDrawable.setAlpha(mAlpha);

		// The canvas is in content coordinates, so shifting by scrollY keeps the thumb fixed on
		// screen.
		canvas.translate(0, y);
		mThumbDrawable.draw(canvas);
		canvas.translate(0, -y);
	}

	public void showFastScroll(boolean isShow) {
		mFastScroll = isShow;
		if (isShow) {
			mThumbDrawable = getContext().getResources().getDrawable(R.drawable.scroll);
			// Only one fade thread is started. It keeps running while mFastScroll stays true and
			// the view is attached.
			if (mThread == null || !mThread.isAlive()) {
				mThread = new Thread(new Runnable() {
					@Override
					public void run() {
						int lastY = getScrollY();
						while (mFastScroll) {
							try {
								Thread.sleep(SLEEP_DURATION);
								// Fading only advances on ticks where the scroll position did not
								// change since the previous tick.
								if (startDraw && lastY == getScrollY()) {
									// alpha change from 240 to 0
									if (mAlpha <= 0) {
										mAlpha = 0;
										mFakeAlpha = 0;
										startDraw = false;
										// Only this final step asks for a redraw; intermediate
										// alpha values appear on whatever draw happens next.
										handler.sendEmptyMessage(UPDATE);
									} else {
										startDraw = true;
										mFakeAlpha -= FAKE_ALPHA_OFFSET;
										// From 240, mFakeAlpha falls 5 per tick and reaches 100
										// after 28 ticks; mAlpha then falls 12 per tick and hits 0
										// after 20 more.
										if (mFakeAlpha <= CRITICAL_VALUE) {
											mAlpha -= ALPHA_OFFSET;
										}
									}
								}
								lastY = getScrollY();
							} catch (InterruptedException e) {
								e.printStackTrace();
								return;
							}
						}
					}
				});
				mThread.start();
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mFastScroll) {
			showFastScroll(true);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Interrupting wakes the thread from sleep so it returns; clearing the field lets
		// onAttachedToWindow start a new one.
		if (mThread != null) {
			mThread.interrupt();
			mThread = null;
		}
	}

	class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			try {
				// Returning true only for mostly vertical scrolls is what makes
				// onInterceptTouchEvent take the gesture.
				if (Math.abs(distanceY) > Math.abs(distanceX)) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
	}

}
