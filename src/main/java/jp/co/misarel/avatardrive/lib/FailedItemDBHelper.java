/*
 * Keeps a one-table SQLite store of text parameter strings, each row tagged with an autoincrement
 * ID. writeDB adds a row, and readDB and readDB_id return the stored texts, or ID/text pairs, in
 * query order. deleteDB removes one matching row and AlldeleteDB empties the table. Every method
 * takes an already open database from the caller, and none of them closes it.
 */
package jp.co.misarel.avatardrive.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import jp.co.brisarex.android.libs.UtilsLog;

public class FailedItemDBHelper extends SQLiteOpenHelper {
    private static final String KEY_ID = "ID";
	private static final String KEY_PARAMS = "KEY_PARAMS";
	private static final String DB_NAME = "failedgmemory.db";
	private static final String DB_TABLE = "failedgmemory";
	private static final int DB_VERSION = 1;
	private static final String SQL_CREATE_TABLE = "create table if not exists ";
	private static final String SQL_UPDATE_TABLE = "drop table if exists ";
	/**
	 * The column names here must match KEY_ID and KEY_PARAMS, because the queries and deletes
	 * refer to those constants.
	 */
	private static final String SQL_CREATE_TABLE_COLUMNS =
	"(ID integer primary key autoincrement, KEY_PARAMS text)";
	public FailedItemDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}
	
	/**
	 * Swallows every exception and returns null instead, so callers must null-check the result
	 * before passing it to the read and write methods.
	 */
	@Override
    public SQLiteDatabase getReadableDatabase() {
        SQLiteDatabase db = null;
        try {
            db = super.getReadableDatabase();
        } catch (SQLiteException e) {
        } catch (Exception e) {
        }
        return db;
    }

	@Override
	public void onCreate(SQLiteDatabase db) {
		// "create table if not exists" makes a repeated run harmless.
		db.execSQL(SQL_CREATE_TABLE + DB_TABLE + SQL_CREATE_TABLE_COLUMNS);
	}

	/**
	 * Does nothing, so raising DB_VERSION would keep the existing table unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}


	/**
	 * Stores params as one new row. The row ID that insert returns is not kept.
	 */
	public void writeDB(SQLiteDatabase db, String params)
			throws Exception {
		ContentValues cv = new ContentValues();
		cv.put(KEY_PARAMS, params);
		db.insert(DB_TABLE, Constant.BLANK, cv);
	}


	/**
	 * Returns null when the query throws SQLiteException or the table is empty; otherwise it
	 * returns one entry per row from column 1 (KEY_PARAMS). For example, rows (1,"a") and (2,"b")
	 * give {"a","b"}.
	 */
	public String[] readDB(SQLiteDatabase db) throws Exception {

		String[] retValue= null;
		Cursor cur;
		try
		{
			cur=db.query(
					DB_TABLE,
					new String[] {KEY_ID,KEY_PARAMS},
					null, null, null, null, null);
		}catch(SQLiteException se)
		{
			return retValue;
		}
		if (0 != cur.getCount())
		{
			retValue= new String[cur.getCount()];
			// The cursor starts before the first row, so it must be moved before reading.
			cur.moveToFirst();
			for(int i= 0 ; i<retValue.length ; i++)
			{
				retValue[i]=cur.getString(1);
				cur.moveToNext();
			}

			cur.close();
		}
		else
		{
			cur.close();
		}
		return retValue;
	}

	/**
	 * Builds an N×2 array in which [i][0] is the row ID as text and [i][1] is the params. For
	 * example, rows (1,"a") and (2,"b") give {{"1","a"},{"2","b"}}. It returns null on an empty
	 * table or a query error.
	 */
	public String[][] readDB_id (SQLiteDatabase db) throws Exception {

		String[][] retValue = null;
		Cursor cur;
		try
		{
			cur=db.query(
					DB_TABLE,
					new String[] {KEY_ID,KEY_PARAMS},
					null, null, null, null, null);
		}catch(SQLiteException se)
		{
			return retValue;
		}
		if (0 != cur.getCount())
		{
			retValue = new String[cur.getCount()][2];
			
			cur.moveToFirst();
			for(int i= 0 ; i<retValue.length ; i++)
			{
					retValue[i][0] = cur.getString(0);
					retValue[i][1] = cur.getString(1);
				cur.moveToNext();
			}
			cur.close();
		}
		else
		{
			cur.close();
			return null;
		}
		return retValue;
	}

	/**
	 * Both ID and Param must match, so passing a row taken from readDB_id deletes exactly that
	 * row.
	 */
	public void deleteDB(SQLiteDatabase db, String ID, String Param)
			throws Exception {
		String where;
		UtilsLog.printeLog("FailedItems","Delete");
		where=KEY_ID+"=? and "+KEY_PARAMS+"=?";
			db.delete(DB_TABLE,where,new String[] {String.valueOf(ID), String.valueOf(Param)});
	}

	/**
	 * The where clause is empty, so every row in the table is removed.
	 */
	public void AlldeleteDB(SQLiteDatabase db, int itemid, int userid)
			throws Exception {
		String where;
		UtilsLog.printeLog("FailedItems","Delete");
		where="";
			db.delete(DB_TABLE,where,null);
	}
}
