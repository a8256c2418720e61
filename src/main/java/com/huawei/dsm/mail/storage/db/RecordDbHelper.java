package com.huawei.dsm.mail.storage.db;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;

import com.huawei.dsm.mail.page.common.bean.RecordInfo;
import com.huawei.dsm.mail.storage.data.DataInfo;

import java.util.ArrayList;

/**
 * Static helpers over the records table of the app's provider. The values use the table's
 * column names: path, name, timeLength and recordDate.
 */
public class RecordDbHelper {

    /**
     * Only static helpers; no instances.
     */
    private RecordDbHelper() {
    }

    public static void addRecords(ContentValues values, ContentResolver resolver) {
        resolver.insert(DataInfo.RECORD_CONTENT_URI, values);
    }

    public static void updateRecords(ContentValues values, int id, ContentResolver resolver) {
        // The id travels in the row URI, and the provider turns it into "_id = ?", so no selection
        // is passed.
        resolver.update(ContentUris.withAppendedId(DataInfo.RECORD_CONTENT_URI, id), values, null, null);
    }

    public static void deleteRecord(int id, ContentResolver resolver) {
        // Deletes only the row with this _id; an id with no row deletes nothing.
        resolver.delete(ContentUris.withAppendedId(DataInfo.RECORD_CONTENT_URI, id), null, null);
    }

    /**
     * Every recording in the order they were made; an empty list, never null, when there is none.
     */
    public static ArrayList<RecordInfo> getAllRecords(ContentResolver resolver) {
        ArrayList<RecordInfo> records = new ArrayList<RecordInfo>();
        // Sorted by _id, the order in which rows were inserted.
        Cursor cursor = resolver.query(DataInfo.RECORD_CONTENT_URI, null, null, null, "_id");
        // The resolver returns null when the provider can't be reached; the list then stays empty.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    records.add(new RecordInfo(cursor.getInt(cursor.getColumnIndex("_id")),
                            cursor.getString(cursor.getColumnIndex("path")),
                            cursor.getString(cursor.getColumnIndex("name")),
                            cursor.getString(cursor.getColumnIndex("timeLength")),
                            cursor.getString(cursor.getColumnIndex("recordDate"))));
                }
            } finally {
                // Closed even when reading a row throws.
                cursor.close();
            }
        }
        return records;
    }
}
