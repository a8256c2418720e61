/*
 * Holds the ActiveSync WBXML tag tables and builds kxml2 parsers and serializers from them, plus a
 * small tree reader for answers. The tables live in PAGES, one shared static array indexed by code
 * page and filled once by the static block. A parser is given every filled page, while a
 * serializer is given only the pages its caller names. read turns a whole stream into a tree of
 * Node objects, using a stack of open elements to attach each element to its parent.
 */
package com.huawei.dsm.mail.exchange.adapter;

import org.kxml2.wap.WbxmlParser;
import org.kxml2.wap.WbxmlSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The WBXML code pages of ActiveSync that this client uses (tag names by token, from 0x05), and
 * the kxml2 WBXML parser and serializer set up with them.
 */
public class Tags {

    public static final int AIRSYNC = 0;
    public static final int EMAIL = 2;
    public static final int FOLDER = 7;
    public static final int PING = 13;
    public static final int BASE = 17;

    /**
     * Eighteen slots so that BASE, 17, is the highest index; pages with no table stay null. A
     * name's position in its page gives its token, index 0 being token 0x05, so on AIRSYNC "Sync"
     * is 0x05 and "Responses" 0x06.
     */
    static final String[][] PAGES = new String[18][];

    static {
        PAGES[AIRSYNC] = new String[] { "Sync", "Responses", "Add", "Change", "Delete", "Fetch",
                "SyncKey", "ClientId", "ServerId", "Status", "Collection", "Class", "Version",
                "CollectionId", "GetChanges", "MoreAvailable", "WindowSize", "Commands", "Options",
                "FilterType", "Truncation", "RTFTruncation", "Conflict", "Collections",
                "ApplicationData", "DeletesAsMoves", "NotifyGUID", "Supported", "SoftDelete",
                "MIMESupport", "MIMETruncation" };
        PAGES[EMAIL] = new String[] { "Attachment", "Attachments", "AttName", "AttSize", "Att0Id",
                "AttMethod", "AttRemoved", "Body", "BodySize", "BodyTruncated", "DateReceived",
                "DisplayName", "DisplayTo", "Importance", "MessageClass", "Subject", "Read", "To",
                "Cc", "From", "ReplyTo" };
        PAGES[FOLDER] = new String[] { "Folders", "Folder", "DisplayName", "ServerId", "ParentId",
                "Type", "Response", "Status", "ContentClass", "Changes", "Add", "Delete", "Update",
                "SyncKey", "FolderCreate", "FolderDelete", "FolderUpdate", "FolderSync", "Count" };
        PAGES[PING] = new String[] { "Ping", "AutdState", "Status", "HeartbeatInterval", "Folders",
                "Folder", "Id", "Class", "MaxFolders" };
        PAGES[BASE] = new String[] { "BodyPreference", "Type", "TruncationSize", "AllOrNone",
                "Reserved", "Body", "Data", "EstimatedDataSize", "Truncated", "Attachments",
                "Attachment", "DisplayName", "FileReference", "Method", "ContentId",
                "ContentLocation", "IsInline", "NativeBodyType", "ContentType" };
    }

    /**
     * A parser of WBXML that knows all the pages above.
     */
    public static WbxmlParser parser(InputStream in) throws IOException {
        WbxmlParser parser = new WbxmlParser();
        // Walks all eighteen slots and skips the null ones, so any page the server uses among
        // those filled can be decoded.
        for (int page = 0; page < PAGES.length; page++) {
            if (PAGES[page] != null) {
                parser.setTagTable(page, PAGES[page]);
            }
        }
        try {
            parser.setInput(in, null);
        } catch (org.xmlpull.v1.XmlPullParserException e) {
            // Wraps the pull-parser exception so that callers handle only IOException.
            throw new IOException(e);
        }
        return parser;
    }

    /**
     * A serializer writing into out with the given pages; where two pages name the same tag,
     * the later one is used.
     */
    public static WbxmlSerializer serializer(ByteArrayOutputStream out, int... pages)
            throws IOException {
        WbxmlSerializer serializer = new WbxmlSerializer();
        for (int page : pages) {
            // Callers pass the page constants above, which name filled slots.
            serializer.setTagTable(page, PAGES[page]);
        }
        serializer.setOutput(out, "UTF-8");
        // Writes the WBXML header first, so the returned serializer is ready for the first
        // startTag.
        serializer.startDocument("UTF-8", null);
        return serializer;
    }

    /**
     * Writes &lt;tag&gt;text&lt;/tag&gt;.
     */
    public static void data(WbxmlSerializer s, String tag, String text) throws IOException {
        // Passes a null namespace, because the tables map names to tokens per page.
        s.startTag(null, tag).text(text).endTag(null, tag);
    }

    /**
     * An element of a WBXML document: its tag, its text and the elements inside it.
     */
    public static class Node {
        public final String name;
        /**
         * Starts empty rather than null, so read can append with += and value gives "" for an
         * element that has no text.
         */
        public String text = "";
        public final java.util.ArrayList<Node> children = new java.util.ArrayList<Node>();

        Node(String name) {
            this.name = name;
        }

        /** The first element inside with this tag, or null. */
        public Node child(String tag) {
            // Linear scan in document order; where several children share a tag, as Folder
            // elements do, only the first is found, so the others must be read from children
            // directly.
            for (Node child : children) {
                if (child.name.equals(tag)) {
                    return child;
                }
            }
            return null;
        }

        /** The text of the first element inside with this tag, or null. */
        public String value(String tag) {
            Node child = child(tag);
            return child == null ? null : child.text;
        }
    }

    /**
     * Reads a WBXML document; null for an empty one.
     */
    public static Node read(InputStream in) throws IOException {
        // Reads one byte ahead to tell an empty answer from a document, then pushes it back so the
        // parser still sees the full header.
        java.io.PushbackInputStream pin = new java.io.PushbackInputStream(in);
        int first = pin.read();
        if (first < 0) {
            return null;
        }
        pin.unread(first);
        WbxmlParser parser = parser(pin);
        // Stack of elements whose end tag is still to come; the top is the parent of the next
        // start tag.
        java.util.ArrayDeque<Node> open = new java.util.ArrayDeque<Node>();
        Node root = null;
        try {
            for (int event = parser.next(); event != org.xmlpull.v1.XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == org.xmlpull.v1.XmlPullParser.START_TAG) {
                    Node node = new Node(parser.getName());
                    // The first start tag, met with nothing open, becomes the root.
                    if (open.isEmpty()) {
                        root = node;
                    } else {
                        open.peek().children.add(node);
                    }
                    open.push(node);
                } else if (event == org.xmlpull.v1.XmlPullParser.END_TAG) {
                    open.pop();
                } else if (event == org.xmlpull.v1.XmlPullParser.TEXT && !open.isEmpty()) {
                    open.peek().text += parser.getText();
                }
            }
        } catch (org.xmlpull.v1.XmlPullParserException e) {
            throw new IOException(e);
        }
        // Null as well when the stream held bytes but no element.
        return root;
    }
}
