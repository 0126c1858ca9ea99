/*
 * Maps page URLs to files in the WebView cache folder through a "cache" table with url and
 * filepath columns, read from a database the caller opens and passes in. CacheSearch and deleteDB
 * both start by finding the cache root under the app's cache directory. They try webviewCache,
 * then webviewCacheChromium, then webviewCacheChromiumStaging, and stop without touching the
 * database when none of them exists. readDB supplies the rows that CacheSearch scans, and getTable
 * logs the schema on each read. onCreate creates nothing, so the table must already exist in the
 * given database.
 */
package jp.co.misarel.avatardrive.lib;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

import jp.co.brisarex.android.libs.UtilsLog;

public class WebViewCacheDBHelper  extends SQLiteOpenHelper{
	
	// DB設定
 	private static final String DB_NAME = "webviewCache.db";
 	private static final String DB_TABLE = "cache";
 	private static final int DB_VERSION = 1;
 
 	private static final String KEY_url = "url";
 	private static final String KEY_filepath = "filepath";
 	private static final String KEY_ITEMCOUNT = "KEY_ITEMCOUNT";
 	private static final String KEY_USERID = "KEY_USERID";

 	// TABLE作成
 	// SQL
 	private static final String SQL_CREATE_TABLE = "create table if not exists ";
 	private static final String SQL_CREATE_TABLE_COLUMNS = "("
 			+ "ID integer primary key autoincrement, " 
 			+ "KEY_ITEMID text, "
 			+ KEY_ITEMCOUNT + " text, " 
 			+ KEY_USERID + " text" 
 		+ ")";
 	private static final String SQL_UPDATE_TABLE = "drop table if exists ";
 	
 	
 	public WebViewCacheDBHelper(Context context) {
 		super(context, DB_NAME, null, DB_VERSION);
 	}

 	@Override
 	public SQLiteDatabase getReadableDatabase() {
 		// Returns null rather than throwing when the database can't be opened. readDB, deleteDB
 		// and CacheSearch each check for a null database and then do nothing.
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
 	}

 	@Override
  	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  	};

 	
 	public void getTable(SQLiteDatabase db)
 	{
 		if (db != null)
 		{
 			// Logs every row of sqlite_master, whose first five columns are type, name, tbl_name,
 			// rootpage and sql, to show which tables the database holds.
 			Cursor cursor = db.rawQuery("SELECT * FROM sqlite_master", null);
 			cursor.moveToFirst();
 			do
 			{
 				UtilsLog.printdLog("getTable",cursor.getString(0)+","+
 											cursor.getString(1)+","+
 											cursor.getString(2)+","+
 											cursor.getString(3)+","+
 											cursor.getString(4)
 						);
 			} while (cursor.moveToNext());
 			cursor.close();
 		}
 	}

 	/**
 	 * Exceptions from the query, such as a missing table, pass to the caller.
 	 */
 	public String[][] readDB(SQLiteDatabase db) throws Exception{

 		
 		String[][] aryStr = null;

 			// readDB
 				if (db == null)
 				{
 					return null;
 				}
 				getTable(db);
 				Cursor cr = db.query(DB_TABLE, new String[] { 
 									KEY_filepath, 
 									KEY_url
 					}, null, null, null,
 						null, null, null);
 				// An empty table gives null, not an empty array.
 				if(cr.getCount() == 0){
 					cr.close();
 					return null;
 				}
 				// Each row becomes {filepath, url}, and CacheSearch depends on this order.
 				aryStr = new String[cr.getCount()][2];
 				cr.moveToFirst();

 				for ( int i = 0; i < aryStr.length; i++) {

 					aryStr[i][0] = cr.getString(0);
 					aryStr[i][1] = cr.getString(1);
 					cr.moveToNext();
 				}
 				cr.close();
 		return aryStr;
 	}
 	public void deleteDB(SQLiteDatabase cdb,Context context,String Url) throws Exception
 	{
 		UtilsLog.printeLog("WebViewCache", "Delete:"+Url);
 		if(cdb != null)
 		{
 			UtilsLog.printeLog("WebViewCache", "SeachURL : "+Url);
 			String FileName = "";
 			
 			String rootPath;
 			File  root;
 			
 			rootPath = context.getCacheDir().getAbsolutePath()+"/webviewCache/";
 			root = new File(rootPath);

 			// The first existing folder wins. With both webviewCache and webviewCacheChromium
 			// present, only webviewCache is used.
 			if (!root.exists())
 			{
 	 			rootPath = context.getCacheDir().getAbsolutePath()+"/webviewCacheChromium/";
 	 			root = new File(rootPath);

 				if (!root.exists())
 				{
 		 			rootPath = context.getCacheDir().getAbsolutePath()+"/webviewCacheChromiumStaging/";
 		 			root = new File(rootPath);

 					if (!root.exists())
 					{
 						UtilsLog.printdLog("Webcache", "NO CACHEFOLDER");
 						return;
 					}
 				}
 			}
 			
 			UtilsLog.printdLog("Webcache", "ROOT PATH : "+root.getAbsolutePath());
 			
 			Cursor cursor = 
 					cdb.rawQuery("SELECT "+KEY_url+","+
 								 KEY_filepath									
 									+" FROM " + DB_TABLE 
 									+ " WHERE "+
 								KEY_url + "=? ", new String[] { String.valueOf(Url) });
 			int rowCount = cursor.getCount();
 			if(rowCount > 0)
 			{
 				cursor.moveToFirst();
 				// Column 1 is filepath, taken as a name relative to the cache root. For example,
 				// root ".../cache/webviewCache/" and filepath "abc" give
 				// ".../cache/webviewCache/abc".
 				FileName = cursor.getString(1);
 				
 				UtilsLog.printdLog("Webcache", "DELETE FILE "+rootPath+FileName);
 				File tfile = new File(rootPath+FileName);
 				if (tfile.exists())
 				{
 					boolean isDelete = tfile.delete();
 					UtilsLog.printdLog("Webcache", "DELETE FILE "+rootPath+cursor.getString(1)
 																	+" isDelete="+isDelete);
 				}
 			}	
 			cursor.close();
 			
 	 		// Runs whether or not a row or a file was found, and removes every row for this URL.
 	 		cdb.delete(DB_TABLE, "url" +"=?", new String[] { String.valueOf(Url) });
 		}
 	}
 	public String CacheSearch(SQLiteDatabase cdb,Context context,String url,String filePath)
 	{
 		
 		if(cdb != null)
 		{
 			UtilsLog.printeLog("WebViewCache", "SeachURL : "+url);
 			String rootPath;
 			File  root;
 			
 			rootPath = context.getCacheDir().getAbsolutePath()+"/webviewCache/";
 			root = new File(rootPath);

 			if (!root.exists())
 			{
 	 			rootPath = context.getCacheDir().getAbsolutePath()+"/webviewCacheChromium/";
 	 			root = new File(rootPath);

 				if (!root.exists())
 				{
 		 			rootPath = context.getCacheDir().getAbsolutePath()+"/webviewCacheChromiumStaging/";
 		 			root = new File(rootPath);

 					if (!root.exists())
 					{
 						UtilsLog.printdLog("Webcache", "NO CACHEFOLDER");
 						return null;
 					}
 				}
 			}
 			
 			
 			
 			UtilsLog.printdLog("Webcache", "ROOT PATH : "+root.getAbsolutePath());
 			
 			// The root's entries and one level of their contents are only logged; the names in
 			// list are reused below for the match.
 			String[] list = root.list();
 			int i =0;
 			int j =0;
 			for(i=0;i<list.length;i++)
 			{
 				UtilsLog.printdLog("Webcache", rootPath+list[i]);
 				String[] element = new File(rootPath+list[i]).list();
 				if (element != null)
 				{
 					for (j = 0;j < element.length;j++)
 					{
 						UtilsLog.printdLog("Webcache", "  --"+rootPath+list[i]+"/"+element[j]);
 						
 					}
 				}
 			}
 			
 			
 			try{
 				String[][] s = readDB(cdb);
 				for(j=0;j<s.length;j++)
 				{
 					UtilsLog.printdLog("WebViewCache", "filepath : "+s[j][1]+"->"+s[j][0]);
 					// Only the first row with this URL is checked. If its file is missing, the
 					// method returns null without looking at later rows for the same URL.
 					if (s[j][1].equals(url))
 					{
 						for(i=0;i<list.length;i++)
 						{
 							// The filepath is compared by name against direct entries of the root
 							// only, so a filepath with a subfolder such as "a/b" never matches.
 							if(s[j][0].equals(list[i]))
 							{
 								return rootPath+s[j][0];
 							}
 						}
 						
 						UtilsLog.printeLog("WebViewCache", "NoCacheFile");
 						return null;
 					}
 				} 				
 			} catch (Exception e)
 			{
 				UtilsLog.printeLog("WebViewCache", "ReadDB ERR");
 				e.printStackTrace();
 			}
 		}
 		return null;
 	}		
}
