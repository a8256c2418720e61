package com.huawei.dsm.mail.storage.data;

import android.net.Uri;

/**
 * Addresses of the app's own data, served by provider.MailProvider from mail.db.
 */
public class DataInfo {
    /**
     * Authority of provider.MailProvider, as declared in the manifest.
     */
    public static final String AUTHORITY = "com.huawei.dsm.mail.provider";

    /**
     * The gps table: addresses kept with a book (bookId) or found nearby (no bookId).
     */
    public static final Uri GPS_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/gps");

    /**
     * The records table: the voice recordings made on the record screen.
     */
    public static final Uri RECORD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/records");
}
