/*
 * Stand-in: the phone's media store (authority "media"), a host part that Robolectric lacks. It
 * keeps the pictures' rows in memory, each with its file (_data): "scan_file" adds the row of a
 * file that is there already (Android does this for a file:// camera output), insert adds a row
 * whose file goes in the external Pictures folder, and deleting a row deletes its file.
 */
package com.huawei.dsm.mail.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.Robolectric;

public class MediaStoreStandIn extends ContentProvider {

    private final Map<Long, File> files = new ConcurrentHashMap<Long, File>();

    private long nextId = 1;

    /** Installs an empty media store in the running test's host. */
    public static MediaStoreStandIn install() {
        return Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    /** Adds the row of a file, as the media scanner does, and gives its URI. */
    public synchronized Uri add(File file) {
        long id = nextId++;
        files.put(id, file);
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    /** The file of a row; null when there is no such row. */
    public File fileOf(Uri uri) {
        return files.get(ContentUris.parseId(uri));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method)) {
            return null;
        }
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, add(new File(arg)));
        return out;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return add(new File(pictures, nextId + ".jpg"));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = fileOf(uri);
        if (file == null) {
            throw new FileNotFoundException(uri.toString());
        }
        file.getParentFile().mkdirs();
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection
                : new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        MatrixCursor cursor = new MatrixCursor(columns);
        // Only a row URI gives a row; selection, its arguments and sortOrder are ignored, whereas
        // Android's media store filters and orders by them.
        File file = fileOf(uri);
        if (file != null) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = MediaStore.Images.Media.DATA.equals(columns[i]) ? file.getPath()
                        : MediaStore.Images.Media._ID.equals(columns[i]) ? ContentUris.parseId(uri) : null;
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // The values are not stored, where Android writes them to the row.
        return fileOf(uri) == null ? 0 : 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        File file = files.remove(ContentUris.parseId(uri));
        if (file == null) {
            return 0;
        }
        file.delete();
        return 1;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }
}
