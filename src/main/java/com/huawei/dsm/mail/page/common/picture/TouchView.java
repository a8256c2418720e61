/*
 * An ImageView driven by touch: one finger drags the image while it is larger than the screen, two
 * fingers pinch to grow or shrink its frame in 4% steps, a near-still tap asks the listener to
 * show a dialog, and a horizontal swipe moves the Gallery selection. mode and lastStatus record
 * the gesture and the last handled action, which ACTION_UP reads to tell a tap from a drag or
 * swipe.
 */
package com.huawei.dsm.mail.page.common.picture;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Gallery;
import android.widget.ImageView;

import com.huawei.dsm.mail.DSMMail;

/**
 * 可触摸的imageView
 */
public class TouchView extends ImageView {

	private static final String TAG = "TouchView";
	private int mode = NONE;
	private static final int NONE = 0;
	/**
	 * 拖动
	 */
	private static final int DRAG = 1;
	/**
	 * 缩放
	 */
	private static final int ZOOM = 2;

	/**
	 * 放大
	 */
	public static final int BIGGER = 3;
	/**
	 * 缩小
	 */
	public static final int SMALLER = 4;

	/**
	 * 起始触摸点
	 */
	private int startX;
	private int startY;
	/**
	 * 结束触摸点
	 */
	private int stopX;
	private int stopY;

	private int lastClickX;
	private int lastClickY;

	private float beforeLenght;
	private float afterLenght;

	private PicOnClickListener mListener;

	private Gallery mGallery;

	private boolean canFling;
	private int lastStatus = -1;
	/**
	 * Example: a 500 px wide view gains or loses 20 px on each side per zoom step.
	 */
	public static final float SCALE = (float) 0.04;

	public interface PicOnClickListener {
		/**
		 * 显示dialog
		 * @param view 点击图片
		 */
		public void showDialog(TouchView view);
	}

	public TouchView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		this.setPadding(0, 0, 0, 0);
	}

	public TouchView(Context context, int width, int height,
					 PicOnClickListener Listener, Gallery gallery) {
		super(context);
		this.setPadding(0, 0, 0, 0);
		this.mListener = Listener;
		this.mGallery = gallery;
		lastStatus = -1;
		canFling = false;
		Log.e("yqc", "new TouchView");
	}

	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Masking drops the pointer index, so a second finger's down and up are recognised; every
		// event is consumed.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				actionDown(event);
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				actionPointDown(event);
				break;
			case MotionEvent.ACTION_MOVE:
				actionMove(event);
				break;
			case MotionEvent.ACTION_UP:
				actionUp(event);
				break;
			case MotionEvent.ACTION_POINTER_UP:
				actionPointUp(event);
				break;
		}
		return true;
	}

	private void actionMove(MotionEvent event) {
		Log.i("touch", "ACTION_MOVE");
		if (mode == DRAG) {
			// Dragging needs the image to exceed the screen and the new offset to stay within 88
			// by 85 px of the current left and top; the view is placed from the previous event's
			// raw point, and only then is this event's point recorded.
			if ((Math.abs(stopX - startX - this.getLeft()) < 88)
					&& (Math.abs(stopY - startY - this.getTop()) < 85)
					&& this.isFillScreen()) {
				this.setPosition(stopX - startX, stopY - startY, stopX
						+ this.getWidth() - startX, stopY - startY
						+ this.getHeight());
				stopX = (int) event.getRawX();
				stopY = (int) event.getRawY();
			}
		} else if (mode == ZOOM) {
			Log.i("touch", "status: " + mode);
			// A pinch step needs the fingers over 10 px apart and a change over 5 px from the last
			// step's distance: 100 to 108 grows the view and moves the baseline to 108, while 100
			// to 103 leaves the baseline at 100.
			if (spacing(event) > 10f) {
				afterLenght = spacing(event);
				float gapLenght = afterLenght - beforeLenght;
				if (gapLenght == 0) {
					return;
				} else if (Math.abs(gapLenght) > 5f) {
					if (gapLenght > 0) {
						this.setScale(SCALE, BIGGER);
					} else {
						this.setScale(SCALE, SMALLER);
					}

					beforeLenght = afterLenght;
				}
			}
		}
		lastStatus = MotionEvent.ACTION_MOVE;
	}

	private void actionPointUp(MotionEvent event) {
		Log.i("touch", "ACTION_POINTER_UP");
		// Lifting any finger ends both zoom and drag; the remaining finger does not drag until a
		// fresh ACTION_DOWN.
		mode = NONE;
		lastStatus = MotionEvent.ACTION_POINTER_UP;
	}

	private void actionPointDown(MotionEvent event) {

		if (spacing(event) > 10f) {
			mode = ZOOM;
			beforeLenght = spacing(event);
		}
		lastStatus = MotionEvent.ACTION_POINTER_DOWN;
	}

	private void actionDown(MotionEvent event) {
		canFling = true;
		mode = DRAG;
		stopX = (int) event.getRawX();
		stopY = (int) event.getRawY();
		lastClickX = (int) event.getRawX();
		lastClickY = (int) event.getRawY();
		// Both start values are the touch point's offset inside the view, so stopX - startX is
		// where the left edge goes during a drag.
		startX = (int) event.getX();
		startY = stopY - this.getTop();
		if (event.getPointerCount() == 2) {
			beforeLenght = spacing(event);
		}
		lastStatus = MotionEvent.ACTION_DOWN;
	}

	private void actionUp(MotionEvent event) {
		Log.i(TAG, "mode: " + mode + " lastStatus: " + lastStatus
				+ " mGallery: " + mGallery);
		// Tap detection sums raw x and y travel, so moving 15 px right and 10 px up gives a gap of
		// 5 and still counts as a tap.
		if (this.isDisappear()) {
			Log.i(TAG, "lastStatus: " + lastStatus);
			int gap = (int) ((event.getRawX() + event.getRawY())
					- (lastClickX + lastClickY));
			Log.i(TAG, "Show dialog move gap: " + gap);
			if (Math.abs(gap) < 20) {
				this.mListener.showDialog(this);
			}
		}
		if (mode == DRAG && lastStatus == MotionEvent.ACTION_MOVE
				&& mGallery != null) {
			if (!this.isFillScreen()) {
				// startX is view-relative, so this is the finger's travel plus the view's screen
				// left; beyond 80 px either way the Gallery steps.
				int moveGap = (int) (event.getRawX() - startX);
				Log.i(TAG, "moveGap: " + moveGap);
				if (Math.abs(moveGap) > 80) {

					if (moveGap > 0) {// 左移
						this.galleryMoveLeft();
					} else if (moveGap < 0) {
						this.galleryMoveRight();
					}
				}
			} else if (stopX - startX > 0 && this.getLeft() < getWidth() * 1/2) {// 左移
				Log.i(TAG, "getLeft: " + this.getLeft());
				Log.i(TAG, "getWidth() " + this.getWidth());
				this.galleryMoveLeft();
			} else if (stopX - startX < 0 && this.getRight() < getWidth() * 1/2) {
				Log.i(TAG, "getRight: " + this.getRight());
				Log.i(TAG, "getWidth() " + this.getWidth());
				this.galleryMoveRight();
			}
		}
		mode = NONE;
		lastStatus = MotionEvent.ACTION_UP;
	}

	private boolean isDisappear() {
		return mode == DRAG && mListener != null
				&& (lastStatus == MotionEvent.ACTION_DOWN || lastStatus == MotionEvent.ACTION_MOVE);
	}

	/**
	 * BIGGER rounds a margin under 1 px up to 1 so small views still grow; SMALLER truncates, and
	 * if any margin becomes 0 nothing changes, so a 20 px wide view (margin 0.8) grows by 1 px per
	 * side but never shrinks.
	 */
	public void setScale(float temp, int flag) {
		double margin_x = getWidth() * temp;
		double margin_y = getHeight() * temp;
		if (flag == BIGGER) {
			margin_x = (margin_x < 1.0 ? Math.ceil(margin_x) : margin_x);
			margin_y = (margin_y < 1.0 ? Math.ceil(margin_y) : margin_y);
			setFrame(this.getLeft() - (int) margin_x, this.getTop()
							- (int) margin_y, this.getRight() + (int) margin_x,
					this.getBottom() + (int) margin_y);
		} else if (flag == SMALLER) {
			int left = this.getLeft() + (int) margin_x;
			int top = this.getTop() + (int) margin_y;
			int right = this.getRight() - (int) margin_x;
			int bottom = this.getBottom() - (int) margin_y;
			if ((this.getLeft() == left) || (this.getRight() == right)
					|| (this.getTop() == top) || (this.getBottom() == bottom)) {
				return;
			}

			setFrame(left, top, right, bottom);
		}
	}

	private void setPosition(int left, int top, int right, int bottom) {
		this.layout(left, top, right, bottom);
	}

	private boolean isFillScreen() {
		return this.getWidth() > DSMMail.getDeviceWidth() || this.getHeight() > DSMMail.getDeviceHeight();
	}

	/**
	 * The selection stops at the first item here and at the last in galleryMoveRight.
	 */
	private void galleryMoveLeft() {
		if (mGallery != null) {
			int select = mGallery.getSelectedItemPosition();
			if (select - 1 > -1) {
				mGallery.setSelection(select - 1, true);
			}
		}
		Log.i(TAG, "Move left..: " + canFling);
	}

	private void galleryMoveRight() {
		if (mGallery != null) {
			int select = mGallery.getSelectedItemPosition();
			if (select + 1 < mGallery.getCount()) {
				mGallery.setSelection(select + 1, true);
			}
		}
		Log.i("slip", "Move right..: " + canFling);
	}

}
