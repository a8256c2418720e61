/*
 * Rectangle element; only its type code differs from the coloured base.
 */
package com.huawei.dsm.mail.element;

/**
 * 矩形元素类
 * 
 */
public class Rectangle extends ColoredElement {

	public Rectangle() {
		mType = TYPE_RECTANGLE;
	}

}
