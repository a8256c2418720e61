/*
 * Creates and serves a local SQLite contacts database named "localcontacts" at version 3. It holds
 * four tables (contacts, emails, contactsgroup, group_contacts) and a view, email_contact, that
 * joins each email row to its contact. The insert, delete, query, update and count methods each
 * store a fresh handle in the shared field db and run one statement inside a transaction. Each
 * returns a sentinel (0, -1 or null) instead of throwing. closeDatabase closes whichever handle
 * was stored last and then the helper itself.
 */
package com.huawei.dsm.mail.contacts.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 描述：数据库的管理类
 */
public class DSMMailDBHelper extends SQLiteOpenHelper {
   
    /**
     * 数据库的名称
     */
	private static final String DBNAME = "localcontacts"; 
    /**
     * 日志标签
     */
	private static final String TAG = "DSMMailDBHelper";
    /**
     * 数据库的版本
     */
	private static final int version = 3; 
    
    /**
     * 操作数据库的对象
     */
	SQLiteDatabase db=null;

	/**
	 * Only passes the fixed name and version. The database is opened on the first
	 * getWritableDatabase or getReadableDatabase call, which is when onCreate or onUpgrade runs.
	 */
	public DSMMailDBHelper(Context context) {
		
		super(context, DBNAME, null, version);
		
	}
 
	@Override
	public void onCreate(SQLiteDatabase db) {
		  
	    // _contact_id is the key that emails.contact_id points to. The email_contact view joins
	    // the two tables on it.
	    db.execSQL("create table if not exists contacts("
	    		+"_contact_id integer primary key autoincrement,"
	        	+"raw_contact_id integer default(0),"
	        	+"contact_photo blob,"
	        	+"contact_name varchar(20),"
	        	+"sort_key varchar(30),"
	        	+"contact_type integer" +");");
	    
	 
	    // Holds one row per address, so a contact with several addresses has several rows.
	    // contact_tag defaults to 1, and both count methods filter on it.
	    db.execSQL("create table if not exists emails(" 
	        	+"_id integer primary key autoincrement,"
	        	+"contact_id integer,"
	        	+"email_address varchar(30) not null,"
	        	+"contact_tag integer default(1)" + ");");
	    
	   
	    db.execSQL("create table if not exists contactsgroup(" 
	        	+"_id integer primary key autoincrement,"
	        	+"group_name varchar(20)," 
	        	+"group_description varchar(30)," 
	        	+"group_sortkey varchar(30)" + ");");
	    
	   
	    db.execSQL("create table if not exists group_contacts(" 
	        	+"_id integer primary key autoincrement,"
	        	+"group_id integer," 
	        	+"group_emial_address  varchar(30)" + ");");
	    
	    // Because of the LEFT OUTER JOIN, an emails row with no matching contacts row still
	    // appears, with null contact columns. Column names can be unqualified because each one
	    // exists in only one of the two tables.
	    db.execSQL("create view if not exists email_contact "
	        	+"as select "
	        	+"_id,"
	        	+"contact_id,"
	        	+"email_address,"
	        	+"contact_tag,"
	        	+"contact_name,"
	        	+"sort_key,"
	        	+"contact_photo,"
	        	+"contact_type,"
	        	+"raw_contact_id "
	        	+"from emails "
	        	+"LEFT OUTER JOIN contacts "
	        	+"ON (contact_id=contacts._contact_id);"); 
	   
	}
	
	/**
	 * onUpgrade
	 * @param db 操作数据库的对象
	 * @param oldVersion 老版本的号码
	 * @param newVersion 新版本的号码
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { 
	    // Every statement in onCreate uses "if not exists". Upgrading therefore adds only missing
	    // tables or the view, and leaves existing tables, their columns and their rows unchanged.
	    onCreate(db);  
	 
	}
	/**
	 * 描述:关闭数据库的操作
	 */
	public  void closeDatabase(){
		// db holds the handle fetched by whichever method ran last. It is closed first, and then
		// the helper's own database is closed.
		try{
			close(db);
			close();
		}catch(Exception e){
      		Log.i("AicoMail", TAG + ".closeDatabase() failed: " + e); 
		}
	}
	/**
	 * 描述:关闭数据库
	 * @param db 操作数据库的对象
	 */
	public  void close(SQLiteDatabase db){
	   	try{
	   		// The null check covers a call made before any method stored a handle. isOpen skips a
	   		// handle that is already closed.
	   		if(null != db && db.isOpen()){
	     		db.close();
	     	}
	   	}catch(Exception e){
      		Log.i("AicoMail", TAG + ".close() failed: " + e); 
	   	}   
	}
	/**
	 * 描述：向数据库中插入新的数据
	 * @param  table 表的名称
	 * @param  values 插入表中的数据
	 * @return 插入行的ID
	 */
	public long insert(String table, ContentValues values) {

		// Stays 0 only if insert throws. SQLiteDatabase.insert itself returns -1 for a row it
		// could not insert.
		long result = 0;
		db =  this.getWritableDatabase();
		// setTransactionSuccessful is reached only when the statement does not throw.
		// endTransaction in finally then commits, or rolls back otherwise.
		db.beginTransaction();

		try {    
			result = db.insert(table, null, values);
			db.setTransactionSuccessful();
		} catch (Exception e) {
      		Log.i("AicoMail", TAG + ".insert() exception: " + e); 
		} finally {
			db.endTransaction();
		}

		return result;
	}  
	/**
	 * 描述：删除数据库中某条数据
	 * @param table 表的名称
	 * @param selection where语句
	 * @param selectionArgs where语句中的参数
	 * @return 删除数据的条数
	 */
	public long delete(String table, String selection, String[] selectionArgs) {

		db =  this.getWritableDatabase();
 
		// -1 marks an exception, which the empty catch swallows without logging. Otherwise the
		// result is the number of rows deleted.
		long result = -1;
		db.beginTransaction();

		try { 
			result = db.delete(table, selection, selectionArgs);
			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			db.endTransaction();
		}

		return result;
	}
	/**
	 * 描述：查询数据中某条数据
	 * @param  table 表的名称
	 * @param  columns 查询表中指定数据列，类型为String数组
	 * @param selection where语句
	 * @param selectionArgs where语句中的参数
	 * @param  orderBy 按照什么属性what排序
	 * @return 结果集合的对象，通过Cursor对象获取表中具体的数据
	 */
	public Cursor query(String table, String[] columns, String selection,
            String[] selectionArgs, String orderBy ) {

		// A transaction is opened around the read as well. The returned cursor stays open, and the
		// caller must close it. It is null if the query threw.
		db =  this.getReadableDatabase();
 
		Cursor cursor = null;
		db.beginTransaction();

		try { 
			cursor = db.query(table, columns, selection, selectionArgs, null, null, orderBy);
			db.setTransactionSuccessful();
		} catch (Exception e) {
      		Log.e("AicoMail", TAG + ".query() exception: " + e);  
		} finally {
			db.endTransaction();
		} 

		return cursor;
	}
	/**
	 * 描述：更改某条数据
	 * @param  table 表的名称
	 * @param  values 修改后的数据
	 * @param selection where语句
	 * @param selectionArgs where语句中的参数
	 * @return 修改表中数据的行数
	 */
	public int update(String table, ContentValues values, String selection,
            String[] selectionArgs) { 
        
		db =  this.getWritableDatabase();
 
		// -1 marks an exception. Otherwise the result is the number of rows changed.
		int result = -1;
		db.beginTransaction();

		try { 
			result = db.update(table, values,   selection,selectionArgs);
			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			db.endTransaction();
		}
		return result;
	}
	/**
	 * 描述：获得邮件的个数
	 * @param  contactTag 联系人的标签
	 * @return 个数
	 */
	public int getEmailCountByTag(int contactTag){
		// COUNT(*) always yields exactly one row, so -1 survives only when the query throws.
		int count = -1;
		db =  this.getReadableDatabase();

		Cursor cursor = null;

		db.beginTransaction();
		try{
			// 从email表中取数据。
			cursor = db.rawQuery("select COUNT(*) from emails where contact_tag=?", new String[]{String.valueOf(contactTag)});
			if(cursor.moveToFirst()){
				count = cursor.getInt(0);
			}  
			db.setTransactionSuccessful();
		} catch (Exception e) {
      		Log.e("AicoMail", TAG + ".getEmailCountByTag() exception: " + e);  
		} finally {
			// The cursor is closed before endTransaction, on both the success and the failure
			// path.
			if(cursor != null){
				cursor.close();
			}
			db.endTransaction();
		}

		return count;
	} 
	/**
	 * 描述：获得联系人的个数
	 * @param  contactTag 联系人的标签
	 * @return 个数
	 */
	public int getContactsCount(int contactTag){
		int count = -1;
		db =  this.getReadableDatabase();

		Cursor cursor = null;

		db.beginTransaction();
		try{
			// DISTINCT counts contacts rather than addresses. Three rows with contact_id 5, 5 and
			// 7 under the same tag give 2. Rows whose contact_id is null are not counted.
			cursor = db.rawQuery("select COUNT(DISTINCT contact_id) from emails where contact_tag = ?",new String[]{String.valueOf(contactTag)});
			if(cursor.moveToFirst()){
				count = cursor.getInt(0);
			}  
			db.setTransactionSuccessful();
		} catch (Exception e) {
      		Log.e("AicoMail", TAG + ".getContactsCount() exception: " + e);   
		} finally {
			if(cursor != null){
				cursor.close();
			}
			db.endTransaction();
		}

		return count;
	}
	
	
}
