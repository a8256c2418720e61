/*
 * Serves the records and gps tables of one SQLite database through content URIs. Every entry point
 * first passes the URI through match, which throws IllegalArgumentException for anything else, and
 * then uses the first path segment as the table name. For a row URI, where and whereArgs put an
 * "_id = ?" test ahead of the caller's selection and the id ahead of its arguments. All database
 * calls run inside synchronized(mailDBLock), and each write notifies observers of the URI
 * afterwards.
 */
package com.huawei.dsm.mail.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.dsm.mail.storage.data.DataInfo;

/**
 * The app's provider over mail.db (MailDatabaseHelper): the records and gps tables, each as a
 * whole ("content://authority/table") or one row by its _id ("content://authority/table/id").
 */
public class MailProvider extends ContentProvider {

    /**
     * Held around every use of mail.db, by this provider and by the stores that open the
     * database themselves (mail.store.DownloadStore).
     */
    public static final Object mailDBLock = new Object();

    private static final int RECORDS = 1;

    private static final int RECORD_ID = 2;

    private static final int GPS = 3;

    private static final int GPS_ID = 4;

    private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // "#" matches only a numeric segment, so a URI like records/abc gets NO_MATCH and is
        // rejected by match.
        sMatcher.addURI(DataInfo.AUTHORITY, "records", RECORDS);
        sMatcher.addURI(DataInfo.AUTHORITY, "records/#", RECORD_ID);
        sMatcher.addURI(DataInfo.AUTHORITY, "gps", GPS);
        sMatcher.addURI(DataInfo.AUTHORITY, "gps/#", GPS_ID);
    }

    private MailDatabaseHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new MailDatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        int match = match(uri);
        String kind = match == RECORD_ID || match == GPS_ID ? "vnd.android.cursor.item" : "vnd.android.cursor.dir";
        return kind + "/vnd.huawei.dsm.mail." + uri.getPathSegments().get(0);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // Called only for its exception: the return value is dropped, but the call ensures that
        // the first segment, used below as the table name, is records or gps.
        match(uri);
        synchronized (mailDBLock) {
            SQLiteDatabase db = mHelper.getReadableDatabase();
            Cursor cursor = db.query(uri.getPathSegments().get(0), projection, where(uri, selection),
                    whereArgs(uri, selectionArgs), null, null, sortOrder);
            // Registered so that the notifyChange calls after insert, update and delete reach this
            // cursor's observers.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
            return cursor;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = match(uri);
        if (match != RECORDS && match != GPS) {
            throw new IllegalArgumentException("Insert into a whole table, not " + uri);
        }
        long id;
        synchronized (mailDBLock) {
            id = mHelper.getWritableDatabase().insert(uri.getPathSegments().get(0), null, values);
        }
        // SQLiteDatabase.insert returns -1 on failure, so a failed insert returns null and
        // notifies no one.
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        match(uri);
        int count;
        synchronized (mailDBLock) {
            count = mHelper.getWritableDatabase().update(uri.getPathSegments().get(0), values,
                    where(uri, selection), whereArgs(uri, selectionArgs));
        }
        // Observers are notified even when count is 0 and nothing changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        match(uri);
        int count;
        synchronized (mailDBLock) {
            count = mHelper.getWritableDatabase().delete(uri.getPathSegments().get(0),
                    where(uri, selection), whereArgs(uri, selectionArgs));
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    private static int match(Uri uri) {
        int match = sMatcher.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return match;
    }

    /**
     * A row URI narrows the selection to its _id, given as a parameter.
     */
    private static String where(Uri uri, String selection) {
        // A row URI has two segments, table and id; a table URI keeps the caller's selection
        // untouched.
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        // Example: records/5 with selection "name = ? OR name = ?" becomes "_id = ? AND (name = ?
        // OR name = ?)"; the parentheses keep the caller's OR inside the id test.
        return TextUtils.isEmpty(selection) ? "_id = ?" : "_id = ? AND (" + selection + ")";
    }

    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        if (uri.getPathSegments().size() < 2) {
            return selectionArgs;
        }
        // The id goes first to match the first placeholder that where puts first. Example:
        // records/5 with {"a"} gives {"5", "a"}, and null arguments give {"5"}.
        int extra = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[extra + 1];
        args[0] = uri.getLastPathSegment();
        for (int i = 0; i < extra; i++) {
            args[i + 1] = selectionArgs[i];
        }
        return args;
    }
}
