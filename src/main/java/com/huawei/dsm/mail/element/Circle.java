/*
 * Circle element whose hit test uses the circle inscribed in its box, centred on the box with
 * radius half the shorter side.
 */
package com.huawei.dsm.mail.element;

public class Circle extends ColoredElement {

	public Circle() {
		mType = TYPE_CIRCLE;
	}

	@Override
	public boolean contains(float x, float y) {
		double distance = Math.sqrt(Math.pow((mLeft + mRight) / 2 - x, 2) + Math.pow((mTop + mBottom) / 2 - y, 2));
		return distance <= Math.min(mWidth, mHeight) / 2;
	}

}
