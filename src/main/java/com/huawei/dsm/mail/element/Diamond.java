/*
 * Diamond element; only its type code differs from the coloured base.
 */
package com.huawei.dsm.mail.element;

public class Diamond extends ColoredElement {

	public Diamond() {
		mType = TYPE_DIAMOND;
	}

}
