/*
 * Content provider that serves attachment files read-only. getAttachmentUri builds a URI from the
 * account uuid and the attachment id, and openFile reverses it: the first path segment finds the
 * account, the second is parsed as the id, and the account's local store maps that id to a file.
 * Query, insert, update and delete do nothing.
 */
package com.huawei.dsm.mail.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.huawei.dsm.mail.Account;
import com.huawei.dsm.mail.Preferences;
import com.huawei.dsm.mail.mail.MessagingException;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Serves the content of downloaded attachments, read-only, at
 * content://com.huawei.dsm.mail.attachmentprovider/&lt;account uuid&gt;/&lt;attachment id&gt;.
 */
public class AttachmentProvider extends ContentProvider {

    public static final String AUTHORITY = "com.huawei.dsm.mail.attachmentprovider";

    public static Uri getAttachmentUri(Account account, long attachmentId) {
        return new Uri.Builder().scheme("content").authority(AUTHORITY)
                .appendPath(account.getUuid()).appendPath(Long.toString(attachmentId)).build();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // A URI missing either segment throws IndexOutOfBoundsException, and a non-numeric id
        // throws NumberFormatException; neither is turned into FileNotFoundException.
        Account account = Preferences.getPreferences(getContext()).getAccount(
                uri.getPathSegments().get(0));
        if (account == null) {
            throw new FileNotFoundException("No account for " + uri);
        }
        File file;
        try {
            file = account.getLocalStore().getAttachmentFile(
                    Long.parseLong(uri.getPathSegments().get(1)));
        } catch (MessagingException e) {
            // A store error reaches the reader as FileNotFoundException, the only checked
            // exception openFile may throw.
            throw new FileNotFoundException(e.getMessage());
        }
        // The requested mode is ignored and the file is always opened read-only; a file that
        // cannot be opened makes open throw FileNotFoundException.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /**
     * No type is told: readers open the content, whose type the message gives.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // No rows are offered, so readers have to use openFile.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // No rows are ever changed.
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
