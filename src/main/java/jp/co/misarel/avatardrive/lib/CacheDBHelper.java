/*
 * Stores pairs of URL and date strings in the "faileditem" table of faileditems.db and answers
 * whether a given pair is present. Callers open the database and pass it to writeDB, readDB,
 * deleteDB and AlldeleteDB, which rethrow any failure. search is the only method that opens and
 * closes the database itself. getReadableDatabase is overridden to return null instead of throwing
 * when the file cannot be opened.
 */
package jp.co.misarel.avatardrive.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import jp.co.brisarex.android.libs.UtilsLog;

public class CacheDBHelper extends SQLiteOpenHelper {

	private static final String SQL_CREATE_TABLE = "create table if not exists ";
	private static final String SQL_UPDATE_TABLE = "drop table if exists ";
	private static final String SQL_CREATE_TABLE_COLUMNS = "(ID integer primary key autoincrement, URL text, DATE text)";
	private static final String DB_NAME = "faileditems.db";
	private static final int DB_VERSION = 1;
	private static final String DB_TABLE = "faileditem";
	private static final String KEY_ID = "ID";
	private static final String KEY_URL = "URL";
	private static final String KEY_DATE = "DATE";

	public CacheDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	// 指定されたデータベースを新規にオープンし、操作可能にする
	public SQLiteDatabase getReadableDatabase() {
		SQLiteDatabase dtb = null;
		try {
			// Any failure to open is swallowed, so callers must expect null.
			dtb = super.getReadableDatabase();
		} catch (SQLiteException e) {
		} catch (Exception e) {
		}
		return dtb;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// テーブル作成
		db.execSQL(SQL_CREATE_TABLE + DB_TABLE + SQL_CREATE_TABLE_COLUMNS);
	}

	/**
	 * The schema is at version 1, and an upgrade keeps the table as it is.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void writeDB(SQLiteDatabase db, String URL, String DATE) throws Exception {
		ContentValues cv = new ContentValues();
		cv.put(KEY_URL, URL);
		cv.put(KEY_DATE, DATE);
		try {
			// SQLiteDatabase.insert reports a failure by returning -1 rather than throwing,
			// and the row id it returns is ignored.
			db.insert(DB_TABLE, "", cv);
		} catch (Exception e) {
			throw e;
		}
		
	}

	public String[][] readDB(SQLiteDatabase db) throws Exception {
		Cursor c = null;
		String[][] ret = null;
		try {
			c = db.query(DB_TABLE, new String[] {
					KEY_ID, KEY_URL, KEY_DATE
			}, null, null, null, null, null);
			if (c.getCount() != 0) {
				// Each row keeps only the URL at index 0 and the DATE at index 1, dropping ID; an
				// empty table returns null.
				ret = new String[c.getCount()][2];
				c.moveToFirst();
				for (int i = 0; i < ret.length; i++) {
					ret[i][0] = c.getString(1);
					ret[i][1] = c.getString(2);
					c.moveToNext();
				}
			}
		} catch (Exception e) {
			throw e;
		}
		if (c != null) {
			c.close();
		}
		return ret;
	}

	public void deleteDB(SQLiteDatabase db,String Url,String Date) throws Exception {
		UtilsLog.printeLog("FailedItems", "Delete");
		// Removes every row whose URL and DATE both match exactly.
		String where = KEY_URL + "=? and " + KEY_DATE + "=?";
		String[] whereArgs = { String.valueOf(Url), String.valueOf(Date) };
		try {
			db.delete(DB_TABLE, where, whereArgs);
		} catch (Exception e) {
			throw e;
		}
	}

	
	public void AlldeleteDB(SQLiteDatabase db) throws Exception {
		UtilsLog.printeLog("FailedItems", "Delete");
		// With an empty where clause the delete removes every row in the table.
		String where = "";
		String[] whereArgs = null;
		try {
			db.delete(DB_TABLE, where, whereArgs);
		} catch (Exception e) {
			throw e;
		}
	}

	
	public boolean search(String URL, String DATE) {
		SQLiteDatabase sdb = getReadableDatabase();
		boolean dataFlag = false;
		try {
			String[][] allData = readDB(sdb);
			// An empty table makes readDB return null, and the resulting exception is caught
			// below, so search answers false; a null database from getReadableDatabase ends the
			// same way.
			int lengths = allData.length;
			for (int i = 0; i < lengths; i++) {
				String[] tData = allData[i];
				// A pair counts as found only when both the URL and the date match; a null URL
				// argument also ends in the catch and answers false.
				if(URL.equals(tData[0]) && DATE.equals(tData[1])){
					dataFlag = true;
					break;
				}
			}
		} catch (Exception e) {
			dataFlag = false;
		} finally {
			if (sdb != null) {
				sdb.close();
			}
		}
		return dataFlag;
	}


}
