/*
 * Builds a MimeTypes table by walking the pull parser from its current event to the end of the
 * document, adding one extension-to-type pair for each start tag named type while every other
 * element is passed over; the caller owns the parser and its position.
 */
package com.huawei.dsm.mail.util;

import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Reads a MIME type table: {@code <type extension="pdf" mimetype="application/pdf"/>} elements.
 */
public class MimeTypeParser {

    public MimeTypes fromXmlResource(XmlResourceParser in)
            throws XmlPullParserException, IOException {
        MimeTypes types = new MimeTypes();
        for (int event = in.getEventType(); event != XmlPullParser.END_DOCUMENT; event = in.next()) {
            if (event == XmlPullParser.START_TAG && "type".equals(in.getName())) {
                types.put(in.getAttributeValue(null, "extension"),
                        in.getAttributeValue(null, "mimetype"));
            }
        }
        return types;
    }
}
