/*
 * A RelativeLayout drawing layer that keeps an ordered list of elements, takes touch input to draw
 * freehand curves or shapes, and turns the results into elements. Shape drags rebuild a preview
 * path on every move, and on release they become a colored element that is added along with an
 * ElementAddCommand. Freehand strokes are drawn onto a temporary bitmap, and each stroke's path,
 * paint settings and running bounds are pushed on a stack that undo and redo move between.
 * saveLinesToPic later crops the bitmap to the bounds, saves it as a Picture element and resets
 * the curve state. setState must be called with DRAWING_CURVE before curves are drawn, because
 * that call creates the temporary bitmap and canvas.
 */
package com.huawei.dsm.mail.layer;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.huawei.dsm.mail.element.Circle;
import com.huawei.dsm.mail.element.ColoredElement;
import com.huawei.dsm.mail.element.Diamond;
import com.huawei.dsm.mail.element.Heart;
import com.huawei.dsm.mail.element.IElement;
import com.huawei.dsm.mail.element.Picture;
import com.huawei.dsm.mail.element.Rectangle;
import com.huawei.dsm.mail.element.Text;
import com.huawei.dsm.mail.element.TextBubbles;
import com.huawei.dsm.mail.element.Triangle;
import com.huawei.dsm.mail.manager.fingerpaint.FileManager;
import com.huawei.dsm.mail.manager.fingerpaint.command.CommandManager;
import com.huawei.dsm.mail.manager.fingerpaint.command.ElementAddCommand;
import com.huawei.dsm.mail.manager.fingerpaint.operator.HeartOperator;
import com.huawei.dsm.mail.manager.fingerpaint.operator.LayerOperator;
import com.huawei.dsm.mail.page.fingerpaint.FingerpaintActivity;
import com.huawei.dsm.mail.util.PaintUtil;
import com.huawei.dsm.mail.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

/**
 * 涂画层
 */
public class Layer extends RelativeLayout implements Cloneable {
	// 无涂画状态
	public static final int DRAWING_NONE = 0;
	// 曲线
	public static final int DRAWING_CURVE = 8;
	// 涂画图形的最小尺寸
	private static final float BITMAP_MIN_SIZE = 80;
	// ********** 以下涂画曲线的临时数据结构和常量 ***********//
	private static final String CURVE_PATH = "curve_path";
	/**
	 * Keys for the map recorded for each finished stroke in mCurveStack; drawCurvesToTempBitmap
	 * reads them back with casts, so the value types put in recordCurve must stay Path, Integer,
	 * Float, Xfermode, MaskFilter and RectF.
	 */
	private static final String CURVE_COLOR = "curve_color";
	private static final String CURVE__WIDTH = "curve_width";
	private static final String CURVE_XFERMODE = "curve_xfermode";
	private static final String CURVE_MASKFILTER = "curve_maskfilter";
	private static final String CURVES_BOUNDS = "curves_bounds";
	// ********** 涂画曲线的临时数据结构结束 ***********//

	// 触摸板灵敏度
	private static final float TOUCH_TOLERANCE = 4;
	// 存放控件上的元素
	private ArrayList<IElement> mElements = new ArrayList<IElement>();
	/**
	 * Holds DRAWING_NONE, DRAWING_CURVE or one of the IElement shape type constants, and touch
	 * handling branches on it.
	 */
	private int mState = DRAWING_NONE;

	private Path mPath = new Path();
	private Paint mPaint = PaintUtil.globalPaint();
	private float mStartX;
	private float mStartY;
	private float mLastX;
	private float mLastY;
	/**
	 * Normalized box of the current shape drag, recomputed on each move and read on release to set
	 * the new element's points.
	 */
	private float mLeft;
	private float mTop;
	private float mRight;
	private float mBottom;
	// 是否已更改的标志
	private boolean mChanged;
	// 涂画曲线的临时图片及其画布
	private Bitmap mTempBitmap;
	private Canvas mTempCanvas = new Canvas();
	// 本次触摸是否移动过
	private boolean mTouchMoved;
	// 保存上个笔画与当前笔画几何位置关系
	private float mMinX;
	private float mMinY;
	private float mMaxX;
	private float mMaxY;
	/**
	 * Bounds as they were before the current touch began, restored when a touch ends without
	 * moving so that a tap does not widen them.
	 */
	private float mLastMinX;
	private float mLastMinY;
	private float mLastMaxX;
	private float mLastMaxY;
	// 存放涂画曲线的数据Map
	private Stack<HashMap<String, Object>> mCurveStack = new Stack<HashMap<String, Object>>();
	// 用于undo
	private Stack<HashMap<String, Object>> mCurveUndoStack = new Stack<HashMap<String, Object>>();

	// 是否可编辑
	private boolean mLocked;
	
	public Layer(Context context) {
		super(context);
		// A ViewGroup skips onDraw by default; setWillNotDraw(false) makes onDraw run so that
		// elements and the live stroke get painted.
		setDrawingCacheEnabled(true);
		setWillNotDraw(false);
	}
	
	public void clear() {
	    if (mTempBitmap != null) {
	        mTempBitmap.recycle();
	        mTempBitmap = null;
	    }
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Elements are drawn first through the shared LayerOperator, which is pointed at this
		// layer, and the in-progress stroke is then painted on top.
		LayerOperator.getInstance().setLayer(this).draw(canvas);
		drawTempPath(canvas);
	}
	
	private void drawTempPath(Canvas canvas) {
		if (mState == DRAWING_NONE) {
			return;
		}
		// The bitmap holds the finished strokes and any eraser marks; it is skipped if clear() has
		// recycled it.
		if (DRAWING_CURVE == mState && mTempBitmap != null && !mTempBitmap.isRecycled()) {
			// 绘制临时画布上的涂画曲线
			canvas.drawBitmap(mTempBitmap, 0, 0, null);
		}
		// 绘制临时路径
		if (! (DRAWING_CURVE == mState && PaintUtil.isClearMode())) {
		    // In eraser mode the path has already been applied to the temp canvas on each move, so
		    // it is not drawn again as a visible line.
		    canvas.drawPath(mPath, mPaint);
		}
	}

	public void setLocked(boolean locked) {
		this.mLocked = locked;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false when idle or locked leaves the event unconsumed; every other action,
		// including ones ignored below, is consumed.
		if (mState == DRAWING_NONE || mLocked) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		Util.log("Layer#onTouchEvent, x: " + x + ", y: " + y);
		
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
		default:
			break;
		}
		return true;
	}

	private void touchDown(float x, float y) {
		if (DRAWING_CURVE == mState) {
			// Each stroke is appended to mPath as a new subpath, and mPath is reset on release.
			mPath.moveTo(x, y);
			// 保存上个笔画的几何位置关系
			mLastMinX = mMinX;
			mLastMaxX = mMaxX;
			mLastMinY = mMinY;
			mLastMaxY = mMaxY;
			// 记录当前曲线的几何位置关系
			recordXY(x, y);
		}
		
		mStartX = x;
		mStartY = y;
		mLastX = x;
		mLastY = y;
	}
	/**
	 * 记录该点，用于之后的裁剪图片及图片存储
	 */
	private void recordXY(float x, float y) {
	    if (!PaintUtil.isClearMode()) {
            // All four bounds at zero is read as no point recorded yet, so the first point seeds
            // them; after that they only grow. Eraser points never change them.
            if (0 == mMaxX && 0 == mMaxY && 0 == mMinX && 0 == mMinY) {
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
	}

	private void touchMove(float x, float y) {
		// 面板灵敏度
		float dx = Math.abs(x - mLastX);
		float dy = Math.abs(y - mLastY);
		if (dx < TOUCH_TOLERANCE && dy < TOUCH_TOLERANCE) {
			return;
		}
		// 自由画笔
		if (DRAWING_CURVE == mState) {
			// The last point is the control point and the midpoint to the new point is the end,
			// which gives a smoothed curve; for example, last (0,0) and new (10,0) ends the
			// segment at (5,0).
			mPath.quadTo(mLastX, mLastY, (mLastX + x) / 2, (mLastY + y) / 2);
			//  记录几何位置关系
			recordXY(x, y);
			// 橡皮擦
            if (PaintUtil.isClearMode()) {
                mTempCanvas.drawPath(mPath, mPaint);
            }
		} else {
			mPath.reset();
			mLeft = Math.min(mStartX, x);
			mTop = Math.min(mStartY, y);
			mRight = Math.max(mStartX, x);
			mBottom = Math.max(mStartY, y);
			switch (mState) {
			case IElement.TYPE_RECTANGLE:
				mPath.addRect(mLeft, mTop, mRight, mBottom, Path.Direction.CW);
				break;
			case IElement.TYPE_CIRCLE:
				// The circle fits the shorter side: a box of 10..110 by 20..80 gives radius
				// min(100,60)/2 = 30, centered at (60,50).
				float radius = Math.min(mRight - mLeft, mBottom - mTop) / 2;
				mPath.addCircle((mLeft + mRight) / 2, (mTop + mBottom) / 2, radius, Path.Direction.CW);
				break;
			case IElement.TYPE_TRIANGLE:
				// The apex sits at the top center, and the base runs along the bottom from the
				// current finger x back to the start x.
				mPath.moveTo((mLeft + mRight) / 2, mTop);
				mPath.lineTo(x, mBottom);
				mPath.lineTo(mStartX, mBottom);
				mPath.close();
				break;
			case IElement.TYPE_DIAMOND:
				mPath.moveTo(mLeft, (mTop + mBottom) / 2);
				mPath.lineTo((mLeft + mRight) / 2, mTop);
				mPath.lineTo(mRight, (mTop + mBottom) / 2);
				mPath.lineTo((mLeft + mRight) / 2, mBottom);
				mPath.close();
				break;
			case IElement.TYPE_HEART:
				mPath.addPath(HeartOperator.heartPath(mLeft, mTop, mRight, mBottom));
				break;

			default:
				break;
			}
		}
		mLastX = x;
		mLastY = y;
		mTouchMoved = true;

		invalidate();
	}

	private void touchUp(float x, float y) {
		if (mTouchMoved) {
			if (DRAWING_CURVE == mState) {
				// The stroke is finished at the midpoint toward the lift point and then recorded,
				// which also draws it onto the temp canvas.
				mPath.quadTo(mLastX, mLastY, (mLastX + x) / 2, (mLastY + y) / 2);
				recordXY(x, y);
				// 记录当前画笔工具的属性
				recordCurve();
			} else {
				ColoredElement element = null;
                switch (mState) {
                case IElement.TYPE_RECTANGLE:
                    element = new Rectangle();
                    break;
                case IElement.TYPE_CIRCLE:
                    element = new Circle();
                    break;
                case IElement.TYPE_TRIANGLE:
                    element = new Triangle();
                    break;
                case IElement.TYPE_DIAMOND:
                    element = new Diamond();
                    break;
                case IElement.TYPE_HEART:
                    element = new Heart();
                    break;
                }
                if (element != null) {
                    element.setPoints(mLeft, mTop, mRight, mBottom);
                    element.setColor(mPaint.getColor());
                    element.setStrokeWidth(mPaint.getStrokeWidth());
                    element.setMaskFilter(PaintUtil.getMaskFilter());
                    element.setAlpha(mPaint.getAlpha());
                    addElement(element);
                    CommandManager.addNewCommand(new ElementAddCommand(this, element));
                }
                mState = DRAWING_NONE;
			}
			invalidate();
		} else {
		    // 回退到上个笔画的几何关系
            mMinX = mLastMinX;
            mMaxX = mLastMaxX;
            mMinY = mLastMinY;
            mMaxY = mLastMaxY;
		}
		mTouchMoved = false;
		mPath.reset();
	}
	
	/**
     * 记录当前画笔工具的属性
     */
    private void recordCurve() {
        HashMap<String, Object> item = new HashMap<String, Object>();
        // The path is copied because mPath is reset on release; the bounds stored here are the
        // running bounds of all strokes so far, which undo and redo restore.
        item.put(CURVE_PATH, new Path(mPath));
        item.put(CURVE_COLOR, mPaint.getColor());
        item.put(CURVE__WIDTH, mPaint.getStrokeWidth());
        item.put(CURVE_XFERMODE, mPaint.getXfermode());
        item.put(CURVE_MASKFILTER, mPaint.getMaskFilter());
        item.put(CURVES_BOUNDS, new RectF(mMinX, mMinY, mMaxX, mMaxY));
        mCurveStack.push(item);
        // A new stroke drops the redo history.
        mCurveUndoStack.clear();

        mTempCanvas.drawPath(mPath, mPaint);
    }
    
    /**
     * 涂画的曲线背景图片化
     */
    public void saveLinesToPic() {
        // Does nothing with no recorded strokes, but bounds, state and both stacks are reset
        // either way.
        if (mCurveStack.size() > 0) {
            // 涂画图片初始化和显示
            Picture picture = new Picture();
            // 图片范围不足最小尺寸时，以中心点扩展到最小尺寸
            if (mMaxX - mMinX < BITMAP_MIN_SIZE) {
                // Too-narrow bounds grow around their center to the minimum size: x from 100 to
                // 130 has center 115 and becomes 75 to 155.
                float diff = (mMinX + mMaxX) / 2;
                mMinX = diff - BITMAP_MIN_SIZE / 2;
                mMaxX = diff + BITMAP_MIN_SIZE / 2;
            }
            if (mMaxY - mMinY < BITMAP_MIN_SIZE) {
                float diff = (mMinY + mMaxY) / 2;
                mMinY = diff - BITMAP_MIN_SIZE / 2;
                mMaxY = diff + BITMAP_MIN_SIZE / 2;
            }
            // 保存图片时，线宽的影响考虑进来
            float lineStroke = mPaint.getStrokeWidth();
            // The box is padded by the current stroke width and clamped to the temp bitmap so that
            // createBitmap stays within it.
            mMinX = Math.max(0, mMinX - lineStroke);
            mMinY = Math.max(0, mMinY - lineStroke);
            // Continuing the example with stroke width 5 on a 120 px wide bitmap: 70 to 160
            // becomes 70 to 120.
            mMaxX = Math.min(mTempBitmap.getWidth(), mMaxX + lineStroke);
            mMaxY = Math.min(mTempBitmap.getHeight(), mMaxY + lineStroke);
            picture.setPoints(mMinX, mMinY, mMaxX, mMaxY);
            try {
				// createBitmap throws IllegalArgumentException for a zero or out-of-range box;
				// that case is caught and no picture is added.
				Bitmap tempPic = Bitmap.createBitmap(mTempBitmap, (int) mMinX, (int) mMinY, (int) (mMaxX - mMinX),
						(int) (mMaxY - mMinY));
                String filePath = FileManager.saveLinesBitmap(FingerpaintActivity.mFingerPaintStorePath, tempPic, getContext());
                tempPic.recycle();
                if (filePath != null) {
                    Util.log("saveLinesToPic returned: the picture path is null.");
                    picture.setFilePath(filePath);
                    // 保存涂画曲线改为保存图片
                    addElement(picture);
                    CommandManager.addNewCommand(new ElementAddCommand(this, picture));
                }
            } catch (IllegalArgumentException e) {
				e.printStackTrace();
			} finally {
				// This erases the temp bitmap to transparent rather than freeing it, so it can be
				// reused for the next curve session.
				recycle();
            }
        }
        mMaxY = 0;
        mMaxX = 0;
        mMinY = 0;
        mMinX = 0;
        mState = DRAWING_NONE;

        mCurveStack.clear();
        mCurveUndoStack.clear();
    }
    
    private void recycle() {
        if (mTempBitmap != null && !mTempBitmap.isRecycled()) {
            mTempBitmap.eraseColor(Color.TRANSPARENT);
        }
    }

	public void addElement(IElement e) {
		// The changed flag is set only when the element is non-null and the list actually grows.
		if (e != null && mElements.add(e)) {
			mChanged = true;
		}
	}
	
	public void addElement(int index, IElement e) {
		if (e != null) {
			// ArrayList requires the index to be within 0..size, otherwise it throws.
			mElements.add(index, e);
			mChanged = true;
		}
	}

	public void addElements(ArrayList<IElement> elements) {
		if (mElements.addAll(elements)) {
			mChanged = true;
		}
	}

	public void removeElement(IElement e) {
		// Removal matches through equals; Text and TextBubbles also need their child view removed.
		if (mElements.remove(e)) {
			mChanged = true;
			handleText(e);
		}
	}
	
	public void removeElement(int index) {
		try {
            // An out-of-range index is caught and logged, and nothing is removed.
            removeElement(mElements.get(index));
        } catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}

	public void removeElements(ArrayList<IElement> elements) {
		if (mElements.removeAll(elements)) {
			mChanged = true;
			for (IElement e : elements) {
				handleText(e);
			}
		}
	}
	
	/**
	 * 从布局管理器中删除文本框、文字气泡，否则无法刷新删除的文本框、文字气泡
	 * 
	 * @param element
	 */
	private void handleText(IElement element) {
		if (element instanceof Text || element instanceof TextBubbles) {
		    // Text-type elements are shown as child views tagged with the element itself, which is
		    // how the view is found here.
		    View view = findViewWithTag(element);
			if (view != null) {
				removeView(view);
			}
		}
	}

	public ContentValues getAttributes() {
		ContentValues data = new ContentValues();
		return data;
	}

	public void setAttributes(ContentValues data) {
	}

	@Override
	public Layer clone() {
		// Only elements are deep-copied through clone(); state, lock, bounds and curve stacks
		// start fresh, and the copy reports changed if any element was added.
		Layer layer = new Layer(getContext());
		for (int i = 0; i < mElements.size(); i++) {
			layer.addElement(mElements.get(i).clone());
		}
		return layer;
	}

	public boolean isChanged() {
		// The layer counts as changed if its own flag is set or any element reports a change.
		if (mChanged) {
			return true;
		} else {
			int length = mElements.size();
			for (int i = 0; i < length; i++) {
				IElement element = mElements.get(i);
				if (element.isChanged()) {
					return true;
				}
			}
			return false;
		}
	}

	public void setChanged(boolean changed) {
		mChanged = changed;
		// The flag is pushed down to every element, so clearing it here also clears element-level
		// changes.
		for (int i = 0; i < mElements.size(); i++) {
			mElements.get(i).setChanged(changed);
		}
	}

	public ArrayList<IElement> getElements() {
		// The live list is returned; callers that change it bypass the changed flag.
		return mElements;
	}

	public void setState(int state) {
		mState = state;
		int width = getWidth();
		int height = getHeight();
		Util.log("Layer#setState, width: " + width + ", height: " + height);
		// 画布在布局初始化过程中，宽、高都为0，画图时发现布局还是无效值，还需在此处理
		if (DRAWING_CURVE == state) {
            if (mTempBitmap == null || mTempBitmap.isRecycled()) {
				if (width == 0 || height == 0) {
					// Before layout the view has zero size, so a fixed square bitmap is used; the
					// bitmap is only created when missing or recycled, and is wiped each time
					// curve mode starts.
					mTempBitmap = Bitmap.createBitmap(854, 854, Bitmap.Config.ARGB_8888);
				} else {
					mTempBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				}
				mTempCanvas.setBitmap(mTempBitmap);
            }
            mTempBitmap.eraseColor(Color.TRANSPARENT);
        }
	}
	
	public int getState() {
		return mState;
	}
	/*******************************************************************************
     * History function
     ******************************************************************************/
	
	 /**
     * Move back to the last curve state
     */
    public void undo() {
        if (mCurveStack.size() > 0) {
            // The latest stroke moves to the redo stack, and the bounds fall back to those
            // recorded with the stroke now on top, or to the all-zero "empty" marker.
            mCurveUndoStack.push(mCurveStack.pop());
            if (mCurveStack.isEmpty()) {
                mMinX = 0;
                mMinY = 0;
                mMaxX = 0;
                mMaxY = 0;
            } else {
                RectF bounds = (RectF) mCurveStack.peek().get(CURVES_BOUNDS);
                mMinX = bounds.left;
                mMinY = bounds.top;
                mMaxX = bounds.right;
                mMaxY = bounds.bottom;
            }

            // The bitmap cannot be un-drawn, so it is cleared and every remaining stroke is
            // replayed.
            drawCurvesToTempBitmap();
            invalidate();
        }
    }
    
    /**
     * Move forward to the next undone curve state
     */
    public void redo() {
        if (mCurveUndoStack.size() > 0) {
            HashMap<String, Object> item = mCurveUndoStack.pop();
            mCurveStack.push(item);
            // Restores the running bounds that were recorded with this stroke.
            RectF bounds = (RectF) item.get(CURVES_BOUNDS);
            mMinX = bounds.left;
            mMinY = bounds.top;
            mMaxX = bounds.right;
            mMaxY = bounds.bottom;
            drawCurvesToTempBitmap();
            invalidate();
        }
    }
    
    public boolean hasCurvesUnsaved() {
        return !mCurveStack.isEmpty();
    }
    
    private void drawCurvesToTempBitmap() {
        if (mTempBitmap != null && !mTempBitmap.isRecycled()) {
            mTempBitmap.eraseColor(Color.TRANSPARENT);
            
            HashMap<String, Object> curve;
            // A copy of the user's current pen, set back after the loop.
            Paint pen = new Paint(mPaint);
            int mSize = mCurveStack.size();
            for (int i = 0; i < mSize; i++) {
                // 原画笔工具属性重置
                curve = mCurveStack.get(i);
                // Each stroke is redrawn with its own settings; the user's pen is put back after.
                mPaint.setColor((Integer) curve.get(CURVE_COLOR));
                mPaint.setStrokeWidth((Float) curve.get(CURVE__WIDTH));
                mPaint.setXfermode((Xfermode) curve.get(CURVE_XFERMODE));
                mPaint.setMaskFilter((MaskFilter) curve.get(CURVE_MASKFILTER));
                // 将该路径提交到临时画布
                mTempCanvas.drawPath((Path) curve.get(CURVE_PATH), mPaint);
            }
            mPaint.set(pen);
        }
    }
    /*******************************************************************************
     * History function end
     ******************************************************************************/
    
    public boolean hasElements() {
        for (IElement element : mElements) {
            // Returns true on the first element that is not a Text with empty text; an empty list
            // or only empty texts give false.
            if (element instanceof Text && ((Text) element).getText().equals("")) {
                continue;
            }
            return true;
        }
        return false;
    }
    /**
     * 清理不需要显示的文本框、文字气泡
     */
    public void finalLayer() {
        // 清除不需要显示的文字信息
        ArrayList<IElement> aElements = new ArrayList<IElement>();
        for (int i = 0; i < mElements.size(); i++) {
            IElement element = mElements.get(i);
            // Empty Text elements are dropped and their views removed; all other elements,
            // TextBubbles included, are kept in their order.
            if (element instanceof Text && ((Text) element).getText().equals("")) {
                handleText(element);
                continue;
            }
            aElements.add(element);
        }
        mElements.clear();
        mElements = aElements;
    }
}
