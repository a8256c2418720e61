/*
 * Isosceles triangle element with its apex at the top middle of the box and its base along the
 * bottom edge.
 */
package com.huawei.dsm.mail.element;

/**
 * 三角形元素类
 * 
 */
public class Triangle extends ColoredElement {

	public Triangle() {
		mType = TYPE_TRIANGLE;
	}

	@Override
	public boolean contains(float x, float y) {
		float cX = (mLeft + mRight) / 2;
		double total = triArea(mLeft, mBottom, cX, mTop, mRight, mBottom);
		double d1 = triArea(mLeft, mBottom, cX, mTop, x, y);
		double d2 = triArea(mLeft, mBottom, x, y, mRight, mBottom);
		double d3 = triArea(x, y, cX, mTop, mRight, mBottom);
		// Inside when the three sub-triangles sum to no more than the whole. For box 0,0,4,4 the
		// total is 8, and point (2,2) gives 2 + 4 + 2 = 8, so it counts as inside.
		return (d1 + d2 + d3) <= total;
	}

	private double triArea(float x1, float y1, float x2, float y2, float x3, float y3) {
		return Math.abs((x1 * y2 + x2 * y3 + x3 * y1 - x2 * y1 - x3 * y2 - x1 * y3) / 2.0);
	}

}
