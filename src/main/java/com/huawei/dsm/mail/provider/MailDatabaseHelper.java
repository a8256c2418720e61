/*
 * Creates and upgrades the app's SQLite database, which holds three tables: downloadfiles, records
 * and gps. For a new database, onCreate calls createTables, whose statements use "if not exists".
 * For an existing database whose stored version is below 10, onUpgrade adds three columns to
 * downloadfiles and then stamps the current version.
 */
package com.huawei.dsm.mail.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MailDatabaseHelper extends SQLiteOpenHelper {
	private static final String TAG = "MailDatabaseHelper";
    private static final String DATABASE_NAME = "mail.db";

    /**
     * This value is passed to SQLiteOpenHelper, so raising it makes the helper call onUpgrade when
     * an existing database is opened.
     */
    public static final int DATABASE_VERSION = 10;

    private static final String RECORD_TABLE_NAME = "records";

    public MailDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        
    	Log.i("AicoMail", "MailDatabaseHelper creating new database");
        createTables(db);
        Log.i("AicoMail", "MailDatabaseHelper creating new database finish");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
         try {
        	 // The check reads the stored version directly. For example, a version 9 database gets
        	 // download_url, versioncode and icon_id added, while a version 10 one skips them.
        	 if (db.getVersion() < 10) {
        		 db.execSQL("ALTER TABLE downloadfiles ADD download_url TEXT");
        		 db.execSQL("ALTER TABLE downloadfiles ADD versioncode TEXT");
        		 db.execSQL("ALTER TABLE downloadfiles ADD icon_id integer");
             }
        } catch (SQLiteException e) {
            Log.e("AicoMail", "MailDatabaseHelper Exception while upgrading database. Resetting the DB to v0");
            // The stored version is set to 0 before an Error is thrown, so the failure propagates
            // out of the helper's open call.
            db.setVersion(0);
            throw new Error("Database upgrade failed! Resetting your DB version to 0 to force a full schema recreation.");

        }
        // The version is stamped explicitly and then read back, so a write that did not take
        // effect surfaces as an Error.
        db.setVersion(DATABASE_VERSION);
        if (db.getVersion() != DATABASE_VERSION) {
            throw new Error("Database upgrade failed!");
        }
    }

    public void createTables(SQLiteDatabase db) {
    	// This schema already contains the columns that onUpgrade adds, so new installs need no
    	// ALTER statements.
    	db.execSQL("create table if not exists downloadfiles ("
                + "_id INTEGER PRIMARY KEY autoincrement ,"
                + "name TEXT,"
                + "path TEXT,"
                + "size TEXT," 
                + "status INTEGER,"
                + "imgpath TEXT," 
                + "time TEXT,"
                + "progress INTEGER," 
                + "message_id TEXT," 
                + "account_id TEXT," 
                + "download_url TEXT," 
                + "versioncode TEXT," 
                + "icon_id INTEGER," 
                + "floder TEXT," 
                + "attachmentIndex INTEGER," 
                + "attachment_id INTEGER" 
                + ")");
    	
    	  db.execSQL("create table if not exists records "
                  + "(_id INTEGER PRIMARY KEY autoincrement, " 
                  + "path TEXT, " 
                  + "timeLength TEXT, "
                  + "recordDate TEXT, " 
                  + "name TEXT" 
                  + ");");
    	  db.execSQL("create table if not exists gps (_id INTEGER PRIMARY KEY autoincrement, "
                  + "bookId INTEGER, Latitude REAL, mLongitude REAL, title TEXT, address TEXT);");
    }
}
