/*
 * Heart element; only its type code differs from the coloured base.
 */
package com.huawei.dsm.mail.element;

public class Heart extends ColoredElement {

	public Heart() {
		mType = TYPE_HEART;
	}

}
