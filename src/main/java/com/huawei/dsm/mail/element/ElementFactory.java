/*
 * Maps a type code to a new element and fills it from the attribute map; clone relies on it to
 * copy elements.
 */
package com.huawei.dsm.mail.element;

import android.content.ContentValues;

public class ElementFactory {

	public static IElement create(int type, ContentValues values) {
		IElement element = null;
		switch (type) {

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
		case IElement.TYPE_PICTURE:
			element = new Picture();
			break;
		case IElement.TYPE_TEXT:
			element = new Text();
			break;
		case IElement.TYPE_TEXTBUBBLES:
			element = new TextBubbles();
			break;
		// Codes with no case here, such as record, line or video, fall through, and the method
		// returns null without reading the map.
		default:
			break;
		}

		if (element != null) {
			element.setAttributes(values);
		}
		return element;
	}
}
