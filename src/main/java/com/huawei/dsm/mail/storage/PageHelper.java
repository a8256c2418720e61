/*
 * Writes a Page as an XML tree of page, layer and element tags and rebuilds it from that tree,
 * carrying each object's ContentValues as tag attributes. savePage writes a ".tmp" sibling and
 * renames it over the file only once the document is complete, so a failed write leaves the
 * previous file in place. Both methods log and swallow errors, so callers get no signal of
 * failure. loadPage pull-parses the file, adding layers in file order and each element to the
 * layer opened before it.
 */
package com.huawei.dsm.mail.storage;

import android.content.ContentValues;
import android.util.Xml;

import com.huawei.dsm.mail.element.ElementFactory;
import com.huawei.dsm.mail.element.IElement;
import com.huawei.dsm.mail.layer.Layer;
import com.huawei.dsm.mail.manager.fingerpaint.FileManager;
import com.huawei.dsm.mail.page.fingerpaint.FingerpaintActivity;
import com.huawei.dsm.mail.page.fingerpaint.Page;
import com.huawei.dsm.mail.util.Util;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * Stores a page in its XML file (the page's xml path, under the finger-paint store): a page
 * element with the page attributes, a layer element per layer from the bottom up, and an element
 * per drawing element whose XML attributes are the element's attributes.
 */
public class PageHelper {

    /**
     * Tag and attribute names shared by savePage and loadPage; changing one stops files written
     * earlier from loading.
     */
    private static final String TAG_PAGE = "page";
    private static final String TAG_LAYER = "layer";
    private static final String TAG_ELEMENT = "element";
    private static final String ATTR_TYPE = "type";

    /**
     * Writes the page to its XML file, then deletes the files of the elements removed since the
     * last save.
     */
    public static void savePage(Page page) {
        OutputStream out = null;
        // The store path and the page's xml path are joined as plain strings, with no separator
        // added.
        File file = new File(FingerpaintActivity.mFingerPaintStorePath + page.getXmlPath());
        File temp = new File(file.getPath() + ".tmp");
        try {
            out = new FileOutputStream(temp);
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(out, "UTF-8");
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, TAG_PAGE);
            writeAttributes(serializer, page.getAttributes());
            for (Layer layer : page.getLayers()) {
                serializer.startTag(null, TAG_LAYER);
                writeAttributes(serializer, layer.getAttributes());
                for (IElement element : layer.getElements()) {
                    serializer.startTag(null, TAG_ELEMENT);
                    serializer.attribute(null, ATTR_TYPE, String.valueOf(element.getType()));
                    writeAttributes(serializer, element.getAttributes());
                    serializer.endTag(null, TAG_ELEMENT);
                }
                serializer.endTag(null, TAG_LAYER);
            }
            serializer.endTag(null, TAG_PAGE);
            serializer.endDocument();
            // Closing before the rename flushes all bytes into the temp file; setting out to null
            // keeps finally from closing it a second time.
            out.close();
            out = null;
            // renameTo reports failure only by returning false, so it is turned into an exception
            // to reach the catch that deletes the temp file.
            if (!temp.renameTo(file)) {
                throw new IOException("rename to " + file.getPath() + " failed");
            }
            // Runs only after the new file is in place.
            FileManager.savePage();
        } catch (Exception e) {
            Util.log("PageHelper#savePage failed: " + e);
            temp.delete();
        } finally {
            close(out);
        }
    }

    /**
     * Fills an empty page with the layers and elements of its XML file; an empty or unreadable
     * file leaves the page empty.
     */
    public static void loadPage(Page page) {
        File file = new File(FingerpaintActivity.mFingerPaintStorePath + page.getXmlPath());
        // File.length is 0 for a missing file as well as an empty one, so a page that was never
        // saved returns here without opening a stream.
        if (file.length() == 0) {
            return;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            Layer layer = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    ContentValues values = readAttributes(parser);
                    if (TAG_PAGE.equals(parser.getName())) {
                        page.setAttributes(values);
                    } else if (TAG_LAYER.equals(parser.getName())) {
                        layer = new Layer(page.getContext());
                        layer.setAttributes(values);
                        page.addLayer(layer);
                    } else if (TAG_ELEMENT.equals(parser.getName()) && layer != null) {
                        // The values include the "type" attribute itself, read back as a string
                        // that getAsInteger parses.
                        layer.addElement(ElementFactory.create(values.getAsInteger(ATTR_TYPE), values));
                    }
                }
            }
            // Reached only when the whole document has been read; a failure partway leaves the
            // layers already added on the page.
            page.setChanged(false);
        } catch (Exception e) {
            Util.log("PageHelper#loadPage failed: " + e);
        } finally {
            close(in);
        }
    }

    private static void writeAttributes(XmlSerializer serializer, ContentValues values) throws Exception {
        for (Map.Entry<String, Object> entry : values.valueSet()) {
            // Null values are skipped, so their keys are absent after a reload; every other value
            // is written with toString, so an Integer 5 comes back as the String "5".
            if (entry.getValue() != null) {
                serializer.attribute(null, entry.getKey(), entry.getValue().toString());
            }
        }
    }

    private static ContentValues readAttributes(XmlPullParser parser) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            values.put(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        return values;
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                Util.log("PageHelper: " + e);
            }
        }
    }
}
