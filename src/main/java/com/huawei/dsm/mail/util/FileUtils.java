package com.huawei.dsm.mail.util;

import android.net.Uri;

import java.io.File;

/**
 * File names and URIs for files saved on the SD card.
 */
public class FileUtils {

    /**
     * A name an attachment can be saved under: the part after any path separator, with the
     * characters a file system refuses replaced by '_'.
     */
    public static String getFileName(String attachmentName) {
        String name = attachmentName == null ? "" : attachmentName;
        // Both separators count, so "C:\dir\a.txt" gives "a.txt". With neither present, -1 + 1 = 0
        // keeps the whole name.
        name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        // "a?b.txt" becomes "a_b.txt". Control characters 0x00 to 0x1f are replaced as well.
        name = name.replaceAll("[:*?\"<>|\\x00-\\x1f]", "_");
        // An empty name, or one that would name a folder, falls back to "attachment".
        if (name.length() == 0 || name.equals(".") || name.equals("..")) {
            name = "attachment";
        }
        return name;
    }

    /**
     * The file:// URI of a file.
     */
    public static Uri getUri(File file) {
        return Uri.fromFile(file);
    }
}
