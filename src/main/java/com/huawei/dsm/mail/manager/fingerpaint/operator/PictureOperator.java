/*
 * Draws a picture element and lets the user edit it through four on-canvas buttons. setLayer
 * converts the dip limits and button sizes to pixels once, and setElement lays the buttons out in
 * a row under the element using those sizes. draw loads the bitmap for the element's path into a
 * weak cache, and getMatrix scales, rotates and centers it using a per-path ratio kept in mRatio.
 * getHit maps a touch to a button or to the body; handleMotion then moves, rotates or rescales the
 * element.
 */
package com.huawei.dsm.mail.manager.fingerpaint.operator;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;

import com.huawei.dsm.mail.DSMMail;
import com.huawei.dsm.mail.R;
import com.huawei.dsm.mail.element.IElement;
import com.huawei.dsm.mail.element.Picture;
import com.huawei.dsm.mail.layer.Layer;
import com.huawei.dsm.mail.manager.fingerpaint.FileManager;
import com.huawei.dsm.mail.manager.fingerpaint.command.CommandManager;
import com.huawei.dsm.mail.manager.fingerpaint.command.ElementEditCommand;
import com.huawei.dsm.mail.page.fingerpaint.FingerpaintActivity;
import com.huawei.dsm.mail.util.Util;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.WeakHashMap;

/**
 * Default operator of picture element
 */
public class PictureOperator extends ElementOperator
{
	// Picture MaxWidth
	public static final int MAX_PICTURE_WIDTH_DIP = 267;
	// Picture MaxHeight
	public static final int MAX_PICTURE_HEIGHT_DIP = 180;
	// Button Width
	private static final float BUTTON_WIDTH = 33;
	// Button Height
	private static final float BUTTON_HEIGHT = 27;
	// Scale Rate
	private static final float SCALE_RATE = 0.1f;
	// Max Width
	private int mMaxWidthInPx;
	// Max Height
	private int mMaxHeightInPx;
	// Button Width
	private int mButtonWidth;
	// Button Height
	private int mButtonHeight;
	// Map of Picture bitmap
	private WeakHashMap<String, Bitmap> mPicBitmapMap = new WeakHashMap<String, Bitmap>(); // bitmap
	// ZoomIn Button
	private RectF mZoomIn = new RectF();
	// ZoomOut Button
	private RectF mZoomOut = new RectF();
	// RotateLeft Button
	private RectF mRotateLeft = new RectF();
	// RotateRight Button
	private RectF mRotateRight = new RectF();
	// Reference of RotateToLeft Button
	private WeakReference<Bitmap> mRotateToLeftCache;
	// Reference of RotateToRight Button
	private WeakReference<Bitmap> mRotateToRightCache;
	// Reference of ZoomIn Button
	private WeakReference<Bitmap> mZoomInCache;
	// Reference of ZoomOut Button
	private WeakReference<Bitmap> mZoomOutCache;
	// Map of Ratio
	private HashMap<String, Float> mRatio = new HashMap<String, Float>();

	/**
	 * 设置Picture对象
	 */
	@Override
	public PictureOperator setElement(IElement aElement)
	{
		super.setElement(aElement);

		// cWidth is the horizontal center of the bounds, and the button row starts 10 px below the
		// bottom edge. With left 100, right 300 and button width 33: zoom in spans 134–167, zoom
		// out 167–200, rotate left 200–233 and rotate right 233–266.
		final float cWidth = (mLeft + mRight) / 2;
		final float cBbottom = mBottom + 10;
		final float cHeight = cBbottom + mButtonHeight;

		mRotateLeft.set(cWidth, cBbottom, cWidth + mButtonWidth, cHeight);
		mRotateRight.set(cWidth + mButtonWidth, cBbottom, cWidth + (2 * mButtonWidth), cHeight);
		mZoomIn.set(cWidth - (2 * mButtonWidth), cBbottom, cWidth - mButtonWidth, cHeight);
		mZoomOut.set(cWidth - mButtonWidth, cBbottom, cWidth, cHeight);

		return this;
	}

	/**
	 * 设置layer及根据设备dpi进行picture的大小适配
	 */
	@Override
	public PictureOperator setLayer(Layer aLayer)
	{
		super.setLayer(aLayer);
		//根据设备dpi进行适配
		if (mMaxWidthInPx == 0)
		{
			// This block runs only while mMaxWidthInPx is still 0, so the conversion happens once;
			// adding 0.5 before the cast rounds to the nearest pixel. At density 1.5 this gives
			// 401, 270, 50 and 41 px.
			float density = DSMMail.getDensity();
			mMaxWidthInPx = (int) ((MAX_PICTURE_WIDTH_DIP * density) + 0.5);
			mMaxHeightInPx = (int) ((MAX_PICTURE_HEIGHT_DIP * density) + 0.5);
			mButtonWidth = (int) ((BUTTON_WIDTH * density) + 0.5);
			mButtonHeight = (int) ((BUTTON_HEIGHT * density) + 0.5);
		}
		return this;
	}
	/**
	 * 画图片
	 */
	@Override
	public void draw(Canvas aCanvas)
	{
		if (aCanvas == null || mElement == null)
		{
			return;
		}
		Bitmap bitmap = null;
		String path = ((Picture) mElement).getFilePath();
		if (path != null)
		{
			// A path already in the map is reused even if its value is null, so a failed decode is
			// not retried while that key remains.
			if (mPicBitmapMap.containsKey(path))
			{
				bitmap = mPicBitmapMap.get(path);
				Util.log("PictureOperator#draw()----------->picture cache exists.");
			}
			else
			{
				Util.log("PictureOperator#draw()----------->picture cache does't exist.");
				// Drawing-curve files are decoded at full size; other pictures go to
				// Util.getBitmap with the pixel limits from setLayer.
				if (FileManager.isDrawingCurve(path))
				{
					bitmap = BitmapFactory.decodeFile(FingerpaintActivity.mFingerPaintStorePath + path);

				}
				else
				{
					bitmap =
							Util.getBitmap(FingerpaintActivity.mFingerPaintStorePath + path, mMaxWidthInPx,
									mMaxHeightInPx);
				}
				mPicBitmapMap.put(path, bitmap);
			}
		}
		if (bitmap != null && !bitmap.isRecycled())
		{
			Matrix matrix = getMatrix(bitmap, path);
			aCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			aCanvas.drawBitmap(bitmap, matrix, null);
		}
	}
	/**
	 * 根据Picture对象获取Matrix对象
	 * @param bitmap
	 * @param path
	 * @return Matrix对象
	 */
	private Matrix getMatrix(Bitmap bitmap, String path)
	{
		Picture picture = (Picture) mElement;

		Matrix matrix = new Matrix();
		int mDegree = picture.getDegree();
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		// A path's ratio is fixed on its first draw and afterwards changed only by zooming. At 0
		// or 180 degrees the element width matches the bitmap width; at 90 or 270 the element
		// height does. A 400 px wide bitmap in a 200 px wide unrotated element gives 0.5.
		if (mRatio.get(path) == null)
		{
			if (mDegree % 180 == 0)
			{
				mRatio.put(path, picture.getWidth() / bitmapWidth);
			}
			else
			{
				mRatio.put(path, picture.getHeight() / bitmapWidth);
			}

		}

		// Halving gives the bitmap center, so scaling and rotation pivot there and the translation
		// moves it onto the bounds' center. A 400×300 bitmap in bounds 100–300 by 50–200 shifts by
		// (0, −25).
		bitmapWidth = bitmapWidth / 2;
		bitmapHeight = bitmapHeight / 2;
		matrix.postScale(mRatio.get(path), mRatio.get(path), bitmapWidth, bitmapHeight);
		matrix.postRotate(mDegree, bitmapWidth, bitmapHeight);
		matrix.postTranslate(((mLeft + mRight) / 2) - bitmapWidth, ((mTop + mBottom) / 2) - bitmapHeight);

		return matrix;
	}

	/**
	 * 选中状态
	 */
	@Override
	public void drawSelector(Canvas aCanvas)
	{
		// The null bitmap is only a placeholder; each helper fills it from its own weak cache or
		// by decoding its drawable.
		Bitmap bitmap = null;
		drawRotateToLeftButton(bitmap, aCanvas);
		drawRotateToRightButton(bitmap, aCanvas);
		drawZoomInButton(bitmap, aCanvas);
		drawZoomOutButton(bitmap, aCanvas);
	}
	/**
	 * 画向左旋转按钮
	 * @param bitmap
	 * @param canvas
	 */
	private void drawRotateToLeftButton(Bitmap bitmap, Canvas canvas)
	{
		// The image is decoded again whenever the weak reference is unset or cleared, and it is
		// drawn unscaled at the rectangle's top-left corner.
		if (null != mRotateToLeftCache && null != mRotateToLeftCache.get())
		{
			bitmap = mRotateToLeftCache.get();
		}
		else
		{
			bitmap =
					BitmapFactory.decodeResource(DSMMail.getResourceContext().getResources(),
							R.drawable.rotate_to_left);
			mRotateToLeftCache = new WeakReference<Bitmap>(bitmap);
		}

		if (null != bitmap && !bitmap.isRecycled())
		{
			canvas.drawBitmap(bitmap, mRotateLeft.left, mRotateLeft.top, null);
		}
	}
	/**
	 * 画向右旋转按钮
	 * @param bitmap
	 * @param canvas
	 */
	private void drawRotateToRightButton(Bitmap bitmap, Canvas canvas)
	{
		if (null != mRotateToRightCache && null != mRotateToRightCache.get())
		{
			bitmap = mRotateToRightCache.get();
		}
		else
		{
			bitmap =
					BitmapFactory.decodeResource(DSMMail.getResourceContext().getResources(),
							R.drawable.rotate_to_right);
			mRotateToRightCache = new WeakReference<Bitmap>(bitmap);
		}

		if (null != bitmap && !bitmap.isRecycled())
		{
			canvas.drawBitmap(bitmap, mRotateRight.left, mRotateRight.top, null);
		}
	}
	/**
	 * 画放大按钮
	 * @param bitmap
	 * @param canvas
	 */
	private void drawZoomInButton(Bitmap bitmap, Canvas canvas)
	{
		if (null != mZoomInCache && null != mZoomInCache.get())
		{
			bitmap = mZoomInCache.get();
		}
		else
		{
			bitmap = BitmapFactory.decodeResource(DSMMail.getResourceContext().getResources(), R.drawable.zoom_in);
			mZoomInCache = new WeakReference<Bitmap>(bitmap);
		}

		if (null != bitmap && !bitmap.isRecycled())
		{
			canvas.drawBitmap(bitmap, mZoomIn.left, mZoomIn.top, null);
		}
	}
	/**
	 * 画缩小按钮
	 * @param bitmap
	 * @param canvas
	 */
	private void drawZoomOutButton(Bitmap bitmap, Canvas canvas)
	{
		if (null != mZoomOutCache && null != mZoomOutCache.get())
		{
			bitmap = mZoomOutCache.get();
		}
		else
		{
			bitmap = BitmapFactory.decodeResource(DSMMail.getResourceContext().getResources(), R.drawable.zoom_out);
			mZoomOutCache = new WeakReference<Bitmap>(bitmap);
		}

		if (null != bitmap && !bitmap.isRecycled())
		{
			canvas.drawBitmap(bitmap, mZoomOut.left, mZoomOut.top, null);
		}
	}

	/**
	 * 获取当前位置
	 * @param aX
	 * @param aY
	 * @return int 位置: GROW_NONE, MOVE, ZOOM_IN, ZOOM_OUT, ROTATE_LEFT, ROTATE_RIGHT
	 */
	@Override
	public int getHit(float aX, float aY)
	{
		// Buttons are tested before the body because they lie below it; if nothing matches,
		// GROW_NONE means no hit.
		int hit = IOperator.GROW_NONE;
		if (mZoomIn.contains(aX, aY))
		{
			hit = IOperator.ZOOM_IN;
		}
		else if (mRotateLeft.contains(aX, aY))
		{
			hit = IOperator.ROTATE_LEFT;
		}
		else if (mZoomOut.contains(aX, aY))
		{
			hit = IOperator.ZOOM_OUT;
		}
		else if (mRotateRight.contains(aX, aY))
		{
			hit = IOperator.ROTATE_RIGHT;
		}
		else
		{
			RectF area = new RectF(mLeft, mTop, mRight, mBottom);
			if (area.contains(aX, aY))
			{
				hit = IOperator.MOVE;
			}
		}

		return hit;
	}

	/**
	 * 进行图片的移动及旋转等操作
	 * @param aEdge
	 * @param aDx
	 * @param aDy
	 */
	@Override
	public void handleMotion(int aEdge, float aDx, float aDy)
	{
		// Any value other than GROW_NONE and MOVE counts as one button step per call, and the
		// deltas are then unused.
		if (mElement != null && IOperator.GROW_NONE != aEdge)
		{
			if (IOperator.MOVE == aEdge)
			{
				moveBy(aDx, aDy);
			}
			else
			{
				recordOldAttributes(aEdge);
			}
		}
	}
	/**
	 * 更新图片的坐标参数及放大缩小
	 * @param edge
	 */
	private void recordOldAttributes(int edge)
	{
		ContentValues oldAttrs = mElement.getAttributes();

		float newLeft = mLeft;
		float newTop = mTop;
		float newRight = mRight;

		// 对图片进行旋转
		if (IOperator.ROTATE_LEFT == edge || IOperator.ROTATE_RIGHT == edge)
		{
			Picture picture = (Picture) mElement;
			int mDegree = picture.getDegree();
			// Java's % keeps the sign, so rotating left from 0 gives −90, −180, −270, then 0; the
			// % 180 test in getMatrix still holds for these.
			if (edge == IOperator.ROTATE_LEFT)
			{
				// 逆时针旋转-90
				mDegree = (mDegree - 90) % 360;
			}
			else
			{
				// 顺时针旋转90
				mDegree = (mDegree + 90) % 360;
			}
			picture.setDegree(mDegree);

			// Width and height swap around the same horizontal center with the bottom fixed. With
			// bounds 100–300 by 100–250 and mWidth 200, mHeight 150, the result is left 125, right
			// 275, top 50.
			final float centerX = (mLeft + mRight) / 2;
			newLeft = centerX - (mHeight / 2);
			newRight = newLeft + mHeight;
			newTop = mBottom - mWidth;
		}
		else
		{
			// 比例缩放
			String path = ((Picture) mElement).getFilePath();
			//计算图片缩放比例
			float ratio = mRatio.get(path);

			//图片放大缩小
			if (IOperator.ZOOM_IN == edge)
			{
				ratio += SCALE_RATE;
			}
			else if (IOperator.ZOOM_OUT == edge)
			{
				//缩小不能过小
				if (ratio > (SCALE_RATE * 2))
				{
					// Zoom out steps only while the ratio exceeds 0.2, so from 0.25 it drops to
					// 0.15 and then stops, keeping it above 0.1.
					ratio -= SCALE_RATE;
				}
			}
			// Dividing by the stored ratio recovers the unscaled size, which is then multiplied by
			// the new ratio. Width 200 at 0.5 is 400 unscaled; zooming in to 0.6 gives 240, so
			// with center 200 the new left is 80.
			float width = (mWidth / mRatio.get(path)) * ratio;
			float height = (mHeight / mRatio.get(path)) * ratio;
			Util.log("scaled width: " + width + ", scaled height: " + height);

			if (width > 0 && height > 0)
			{
				final float centerX = (mLeft + mRight) / 2;
				newLeft = centerX - (width / 2);
				newRight = newLeft + width;
				newTop = mBottom - height;

				mRatio.put(path, ratio);
			}
		}

		// The element changes and an undoable command is added only when an edge moved beyond the
		// tolerance, so a zoom out at the floor records nothing.
		if (Math.abs(newLeft - mLeft) > 0.0000001 || Math.abs(newTop - mTop) > 0.0000001
				|| Math.abs(newRight - mRight) > 0.0000001)
		{
			mElement.setPoints(newLeft, newTop, newRight, mBottom);
			CommandManager.addNewCommand(new ElementEditCommand(mLayer, mElement, oldAttrs));
		}
	}

}
