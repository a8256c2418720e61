package com.huawei.dsm.mail.download.util;

import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * What the download screens show of a file from its name and length: a readable size, the
 * extension and the MIME type.
 */
public class FileInfo {

    private static final String[] UNITS = { "B", "KB", "MB", "GB" };

    /**
     * A length in the largest unit it fills, with one decimal above bytes: 512 gives "512 B",
     * 1288490 gives "1.2 MB".
     */
    public static String sizeString(long size) {
        // Negative lengths land here too, as in "-5 B".
        if (size < 1024) {
            return size + " B";
        }
        double value = size;
        int unit = 0;
        // GB is the cap: 2 TB gives "2048.0 GB".
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps the decimal mark a point on every device.
        return String.format(Locale.US, "%.1f %s", value, UNITS[unit]);
    }

    /**
     * The text after the name's last dot, in lower case; empty when there is none.
     */
    public static String extension(String fileName) {
        int slash = fileName.lastIndexOf('/');
        int dot = fileName.lastIndexOf('.');
        // Covers no dot at all, a dot only in a folder name ("a.b/c") and, with the substring, a
        // trailing dot ("a.") gives "".
        if (dot <= slash) {
            return "";
        }
        return fileName.substring(dot + 1).toLowerCase(Locale.US);
    }

    /**
     * The MIME type of a file by its extension; application/octet-stream when the extension is
     * unknown, never null.
     */
    public static String mimeType(String fileName) {
        String ext = extension(fileName);
        // apk is answered here without asking MimeTypeMap.
        if (ext.equals("apk")) {
            return "application/vnd.android.package-archive";
        }
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        // MimeTypeMap gives null for an unknown extension.
        return type != null ? type : "application/octet-stream";
    }
}
