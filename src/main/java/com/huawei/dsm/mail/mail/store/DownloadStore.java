/*
 * Gives direct SQLite access to the downloadfiles table of the mail database, whose column names
 * it defines as constants. open must run before query, update, delete or insert, because it
 * creates the helper and the writable database those methods use, and close releases the helper.
 * Every database call holds MailProvider.mailDBLock, so it is serialized with other code that
 * locks on the same object.
 */
package com.huawei.dsm.mail.mail.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.huawei.dsm.mail.provider.MailDatabaseHelper;
import com.huawei.dsm.mail.provider.MailProvider;

public class DownloadStore
{

    /**
     * The name of the <i>downloadfiles</i> table.
     */
    public static final String DOWNLOAD_TABLE_NAME = "downloadfiles";

    /**
     * The account_id
     */
    public static final String ACCOUNT_ID = "account_id";

    /**
     * The message id
     */
    public static final String MESSAGE_ID = "message_id";

    /**
     * The attachment id
     */
    public static final String ATTACHMENT_ID = "attachment_id";

    /**
     * The attachment index
     */
    public static final String INDEX = "attachmentIndex";

    /**
     * The floder
     */
    public static final String FLODER = "floder";

     /**
     * The download status
     */
    public static final String DOWNLOAD_STATUS = "status";

     /**
     * The download url
     */
    public static final String DOWNLOAD_URL = "download_url";

     /**
     * The download size
     */
    public static final String DOWNLOAD_SIZE = "size";

     /**
     * The downloaded size
     */
    public static final String DOWNLOAD_PROGRESS = "progress";

     /**
     * The download time
     */
    public static final String DOWNLOAD_TIME = "time";

     /**
     * The icon id
     */
    public static final String DOWNLOAD_ICON_ID = "icon_id";

     /**
     * The download fileName
     */
    public static final String DOWNLOAD_FILENAME = "name";

     /**
     * The version code
     */
    public static final String DOWNLOAD_VERSION_CODE = "versioncode";

    /**
     * The download image path
     */
    public static final String DOWNLOAD_IMGPATH = "imgpath";

     /**
     * The download file path
     */
    public static final String DOWNLOAD_PATH = "path";

    /**
     * The id
     */
    public static final String ID = "_id";


    private Context mContext = null;

    private MailDatabaseHelper mDatabaseHelper = null;

    /**
     * Stays null until open runs, and every data method uses it.
     */
    private SQLiteDatabase mSQLiteDatabase = null;

    public DownloadStore(Context context)
    {
        mContext = context;
    }

    public void open()
    {
        // Creating and opening the helper under the shared lock keeps this from interleaving with
        // other database work done under that lock.
        synchronized (MailProvider.mailDBLock)
        {
            mDatabaseHelper = new MailDatabaseHelper(mContext);
            mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
        }
    }

    public void close()
    {
        mDatabaseHelper.close();
    }

    /**
     * The cursor is returned still open, and the caller must close it. Only the query call itself
     * holds the lock, not later reads from the cursor.
     */
    public Cursor query(String[] projection, String selection, String[] selectionArgs,
            String sortOrder)
    {
        Cursor c = null;
        synchronized (MailProvider.mailDBLock)
        {
            c = mSQLiteDatabase.query(DOWNLOAD_TABLE_NAME, projection, selection, selectionArgs,
                    null, null, sortOrder);
        }
        return c;
    }
    
    /**
     * Returns the path column of the first matching row. The projection must include DOWNLOAD_PATH
     * so that its column can be looked up.
     */
    public String query(String[] projection, String selection, String[] selectionArgs){
        String downloadPath="";
        Cursor cursor=null;
        synchronized (MailProvider.mailDBLock)
        {
            cursor = mSQLiteDatabase.query(DOWNLOAD_TABLE_NAME, projection, selection, selectionArgs,
                    null, null, null);
        }
        
        // When no row matches or the cursor is null, the empty string is returned.
        if (cursor != null && cursor.moveToFirst()){
            downloadPath = cursor.getString(cursor.getColumnIndex(DOWNLOAD_PATH));
        }
        // The cursor is closed here, so the caller gets only the string.
        if (cursor != null){
            cursor.close();
        }
        
        return downloadPath;
    }
    
    /**
     * Returns the number of rows changed, as reported by SQLiteDatabase.update.
     */
    public int update(ContentValues values, String selection, String[] selectionArgs)
    {
        int count = 0;
        synchronized (MailProvider.mailDBLock)
        {
            count = mSQLiteDatabase.update(DOWNLOAD_TABLE_NAME, values, selection, selectionArgs);
        }
        return count;
    }
    
    public int delete(String selection, String[] selectionArgs)
    {
        synchronized (MailProvider.mailDBLock)
        {
            return mSQLiteDatabase.delete(DOWNLOAD_TABLE_NAME, selection, selectionArgs);
        }
    }

    public long insert(ContentValues initialValues)
    {
        synchronized (MailProvider.mailDBLock)
        {
            // Returns the new row id, or -1 if SQLite reports an error.
            return mSQLiteDatabase.insert(DOWNLOAD_TABLE_NAME, null, initialValues);
        }
    }

}
