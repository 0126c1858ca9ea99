/*
 * Keeps local push entries (message, URL, date) in one SQLite table, with the message text acting
 * as the key. insertLocalPushData first removes any rows with the same message and then adds the
 * new one. readDB returns all rows, and deleteDB removes rows by message. Each public method opens
 * the database itself and closes it in a finally block, so callers never hold a connection between
 * calls. Only deleteDB(SQLiteDatabase, String) works on a connection the caller owns, and it
 * leaves that connection open.
 */
package jp.co.misarel.avatardrive.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class LocalPushDBHelper extends SQLiteOpenHelper{

	// DB設定
 	private static final String DB_NAME = "localpush.db";
 	private static final String DB_TABLE = "localpush";
 	private static final int DB_VERSION = 1;
 
 	private static final String KEY_ID = "ID";
 	private static final String KEY_MESSAGE = "MESSAGE";
 	private static final String KEY_URL = "URL";
 	private static final String KEY_DATE = "DATE";

 	// TABLE作成
 	// SQL
 	private static final String SQL_CREATE_TABLE = "create table if not exists ";
 	private static final String SQL_CREATE_TABLE_COLUMNS = "(" 
 			+ KEY_ID + " integer primary key autoincrement, " 
 			+ KEY_MESSAGE + " text, "
 			+ KEY_URL + " text, " 
 			+ KEY_DATE + " text" 
 		+ ")";
 	private static final String SQL_UPDATE_TABLE = "drop table if exists ";

 	public LocalPushDBHelper(Context context) {
 		super(context, DB_NAME, null, DB_VERSION);
 	}

 	@Override
 	public SQLiteDatabase getReadableDatabase() {
 		// Returns null instead of throwing when the database can't be opened. In readDB the null
 		// then makes db.query throw; the inner catch absorbs that, so readDB returns null.
 		SQLiteDatabase db = null;
 		try {
 		db = super.getReadableDatabase();
 		} catch (SQLiteException ex) {
 		} catch (Exception ex) {
 		}
 		return db;
 	}

 	@Override
 	public void onCreate(SQLiteDatabase db) {
 		db.execSQL(SQL_CREATE_TABLE + DB_TABLE + SQL_CREATE_TABLE_COLUMNS);
 	}

 	@Override
  	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  	};

 	/**
 	 * Local Push DBの取得
 	 *
 	 * @return String[][] MESSAGE, URL, DATE の配列
 	 */
 	public String[][] readDB() {

 		SQLiteDatabase db = this.getReadableDatabase();
 		String[][] aryStr = null;
 		try {

 			// readDB
 			try {
 				Cursor cr = db.query(DB_TABLE, new String[] { KEY_ID,	KEY_MESSAGE, KEY_URL, KEY_DATE }, null, null, null,
 						null, null);
 				if(cr.getCount() == 0){
 					cr.close();
 					return null;
 				}
 				// Column 0 of the cursor is ID and is skipped; columns 1 to 3 land in slots 0 to 2
 				// as MESSAGE, URL and DATE.
 				aryStr = new String[cr.getCount()][3];
 				cr.moveToFirst();

 				// If a read fails partway, the exception is caught below and the partly filled
 				// array is still returned.
 				for ( int i = 0; i < aryStr.length; i++) {

 					aryStr[i][0] = cr.getString(1);
 					aryStr[i][1] = cr.getString(2);
 					aryStr[i][2] = cr.getString(3);
 					cr.moveToNext();
 				}
 				cr.close();
 			} catch (Exception exception) {
 				exception.printStackTrace();
 			}

 		} finally {
 			if (db != null) {
 				db.close();
 			}
 		}
 		return aryStr;
 	}
 	
 	public boolean insertLocalPushData(String message,String url, String date) {

 		SQLiteDatabase db = this.getWritableDatabase();

 		try {
 		Cursor cursor = 
 				db.rawQuery("SELECT " + KEY_ID + " FROM " + DB_TABLE + " WHERE "+
 						KEY_MESSAGE + "=? ", new String[] { String.valueOf(message) });
 		int rowCount = cursor.getCount();
 		cursor.close();
 		if(rowCount > 0)
 		{
 			deleteDB(db,message);
 		}
 		
 		ContentValues val = new ContentValues();
 			val.put(KEY_MESSAGE, message);
 			val.put(KEY_URL, url);
 			val.put(KEY_DATE, date);
 			db.insertOrThrow(DB_TABLE, "", val);
 		} catch (Exception e) {
 			e.printStackTrace();
 			return false;
 		} finally {
 			if (db != null) {
 				db.close();
 			}
 		}

 		// Returns false when the lookup, delete or insert failed.
 		return true;
 	}

 	public void deleteDB(SQLiteDatabase db,String message) throws Exception {
 		
 		//日付無視
 		db.delete(DB_TABLE, KEY_MESSAGE +"=?", new String[] { String.valueOf(message) });
 		
 		
 	}
 	public void deleteDB(String message) {

 		SQLiteDatabase db = this.getWritableDatabase();

 		try {
 		deleteDB(db,message);
 		} catch (Exception e) {
 			e.printStackTrace();
 		} finally {
 			if (db != null) {
 				db.close();
 			}
 		}

 	}
}
