package com.huawei.dsm.mail.util;

import com.huawei.dsm.mail.download.util.FileInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * A table from file extensions to MIME types, as res/xml/mimetypes.xml lists them.
 */
public class MimeTypes {

    private final Map<String, String> mTypes = new HashMap<String, String>();

    void put(String extension, String mimeType) {
        // Keys are stored in lowercase, so "PDF" and "pdf" share one entry, and lookups must use
        // lowercase extensions.
        mTypes.put(extension.toLowerCase(), mimeType);
    }

    /**
     * The MIME type for a file name's extension, or the generic "*&#47;*" when the table lacks it.
     */
    public String getMimeType(String fileName) {
        String type = mTypes.get(FileInfo.extension(fileName));
        // Unknown or missing extensions fall back to the generic type rather than null.
        return type != null ? type : "*/*";
    }
}
