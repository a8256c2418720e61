/*
 * Holds an element's bounding box, type code and the changed and selected flags behind the element
 * interface. The four edges are the stored values; width and height are recomputed from them
 * whenever setAttributes or setPoints writes the edges, so code that assigns the edge fields
 * directly must update both too. getAttributes and setAttributes move the edges through a
 * ContentValues map, and clone builds a new element by passing that same map to the factory.
 */
package com.huawei.dsm.mail.element;

import android.content.ContentValues;

public class BaseElement implements IElement {

	protected float mLeft;
	protected float mTop;
	protected float mRight;
	protected float mBottom;
	protected float mWidth;
	protected float mHeight;
	protected int mType;

	protected boolean mChanged;

	protected boolean mSelected;

	/**
	 * 元素的类型
	 * 
	 * @return
	 */
	@Override
	public int getType() {
		return mType;
	}

	/**
	 * 获取元素的所有的属性
	 * 
	 * @return
	 */
	@Override
	public ContentValues getAttributes() {
		ContentValues values = new ContentValues();
		values.put(ATTR_LEFT, mLeft);
		values.put(ATTR_TOP, mTop);
		values.put(ATTR_RIGHT, mRight);
		values.put(ATTR_BOTTOM, mBottom);
		return values;
	}

	/**
	 * 设置元素的所有属性
	 * 
	 * @param values
	 */
	@Override
	public void setAttributes(ContentValues values) {
		if (values != null) {
			Float left = values.getAsFloat(ATTR_LEFT);
			// A missing edge key becomes 0, so an empty map gives a zero-size box at the origin.
			mLeft = left == null ? 0 : left;
			Float top = values.getAsFloat(ATTR_TOP);
			mTop = top == null ? 0 : top;
			Float right = values.getAsFloat(ATTR_RIGHT);
			mRight = right == null ? 0 : right;
			Float bottom = values.getAsFloat(ATTR_BOTTOM);
			mBottom = bottom == null ? 0 : bottom;

			// Width or height comes out negative when right is less than left or bottom less than
			// top; the edges are never reordered.
			mWidth = mRight - mLeft;
			mHeight = mBottom - mTop;
		}
	}

	/**
	 * 元素的属性是否发生改变
	 * 
	 * @return
	 */
	@Override
	public boolean isChanged() {
		return mChanged;
	}

	/**
	 * 设置元素的属性是否改变
	 * 
	 * @param changed
	 */
	@Override
	public void setChanged(boolean changed) {
		mChanged = changed;
	}

	/**
	 * 元素是否处于选中状态
	 * 
	 * @return
	 */
	@Override
	public boolean isSelected() {
		return mSelected;
	}

	/**
	 * 设置元素是否选中
	 * 
	 * @param select
	 */
	@Override
	public void setSelected(boolean select) {
		mSelected = select;
	}

	/**
	 * 是否包含某一点；如果包含则移动元素或点击选择元素
	 * 
	 * @param x
	 * @param y
	 */
	@Override
	public boolean contains(float x, float y) {
		// Edges count as inside. When left exceeds right or top exceeds bottom, this is false for
		// every point.
		return x >= mLeft && x <= mRight && y >= mTop && y <= mBottom;
	}

	/**
	 * 设置元素的四点坐标
	 * 
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 */
	@Override
	public void setPoints(float left, float top, float right, float bottom) {
		// mChanged is raised only on a real move, so passing the current edges leaves it as it
		// was; nothing here clears it.
		if (left != mLeft || top != mTop || right != mRight || bottom != mBottom) {
			mChanged = true;
			mLeft = left;
			mTop = top;
			mRight = right;
			mBottom = bottom;
			mWidth = mRight - mLeft;
			mHeight = mBottom - mTop;
		}
	}

	/**
	 * 获取左边坐标
	 * 
	 * @return
	 */
	@Override
	public float getLeft() {
		return mLeft;
	}

	/**
	 * 获取上边坐标
	 * 
	 * @return
	 */
	@Override
	public float getTop() {
		return mTop;
	}

	/**
	 * 获取右边坐标
	 * 
	 * @return
	 */
	@Override
	public float getRight() {
		return mRight;
	}

	/**
	 * 获取下边坐标
	 * 
	 * @return
	 */
	@Override
	public float getBottom() {
		return mBottom;
	}

	@Override
	public float getWidth() {
		return mWidth;
	}

	@Override
	public float getHeight() {
		return mHeight;
	}

	@Override
	public IElement clone() {
		try {
			super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		// The copy gets only what getAttributes writes, so its changed and selected flags start
		// false and subclass fields outside the map are not carried over.
		return ElementFactory.create(mType, getAttributes());
	}

}
