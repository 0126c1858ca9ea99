/*
 * Keeps one row for each purchase request in the "accounting" table: the store's request id, the
 * caller's history id, the receipt fields (SKU, item type, purchase token, user id) and the
 * response flag, "0" while the request is in progress, "1" when it went through, "2" when it
 * failed. Every method works on a database the caller opens and closes.
 */
package jp.co.brisarex.android.apps.billing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class AppPurchasingDBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "apppurchasing.db";
	private static final int DB_VERSION = 1;
	private static final String DB_TABLE = "accounting";

	private static final String KEY_REQUEST_ID = "REQUEST_ID";
	private static final String KEY_HISTORY_ID = "HISTORY_ID";
	private static final String KEY_SKU = "SKU";
	private static final String KEY_ITEM_TYPE = "ITEM_TYPE";
	private static final String KEY_PURCHASE_TOKEN = "PURCHASE_TOKEN";
	private static final String KEY_USER_ID = "USER_ID";
	private static final String KEY_RES_FLG = "RES_FLG";
	private static final String[] COLUMNS = { KEY_REQUEST_ID, KEY_HISTORY_ID, KEY_SKU, KEY_ITEM_TYPE,
			KEY_PURCHASE_TOKEN, KEY_USER_ID, KEY_RES_FLG };

	/** 処理中 */
	private static final String RES_FLG_IN_PROGRESS = "0";

	public AppPurchasingDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists " + DB_TABLE + "(ID integer primary key autoincrement, "
				+ KEY_REQUEST_ID + " text, " + KEY_HISTORY_ID + " text, " + KEY_SKU + " text, "
				+ KEY_ITEM_TYPE + " text, " + KEY_PURCHASE_TOKEN + " text, " + KEY_USER_ID + " text, "
				+ KEY_RES_FLG + " text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Inserts a request row; a null flag starts it as in progress.
	 */
	public void accountingTableUpdate(SQLiteDatabase db, String requestId, String historyId, String sku,
			String itemType, String purchaseToken, String userId, String resFlg) {
		ContentValues values = toValues(requestId, historyId, sku, itemType, purchaseToken, userId,
				resFlg == null ? RES_FLG_IN_PROGRESS : resFlg);
		db.insert(DB_TABLE, null, values);
	}

	/**
	 * Writes the fields that are not null into the row of that request id; null fields keep what
	 * the row holds.
	 */
	public void accountingTableUpdate_RequestId(SQLiteDatabase db, String requestId, String historyId,
			String sku, String itemType, String purchaseToken, String userId, String resFlg) {
		ContentValues values = toValues(null, historyId, sku, itemType, purchaseToken, userId, resFlg);
		if (values.size() > 0) {
			db.update(DB_TABLE, values, KEY_REQUEST_ID + "=?", new String[] { requestId });
		}
	}

	public void accountingTableFlgUpdate_RequestId(SQLiteDatabase db, String requestId, String resFlg) {
		ContentValues values = new ContentValues();
		values.put(KEY_RES_FLG, resFlg);
		db.update(DB_TABLE, values, KEY_REQUEST_ID + "=?", new String[] { requestId });
	}

	public List<AccountingTableBean> accountingTableRead(SQLiteDatabase db) {
		List<AccountingTableBean> rows = new ArrayList<AccountingTableBean>();
		Cursor cursor = db.query(DB_TABLE, COLUMNS, null, null, null, null, "ID");
		try {
			while (cursor.moveToNext()) {
				AccountingTableBean bean = new AccountingTableBean();
				bean.requestId = cursor.getString(0);
				bean.historyId = cursor.getString(1);
				bean.sku = cursor.getString(2);
				bean.itemType = cursor.getString(3);
				bean.purchaseToken = cursor.getString(4);
				bean.userId = cursor.getString(5);
				bean.res_flg = cursor.getString(6);
				rows.add(bean);
			}
		} finally {
			cursor.close();
		}
		return rows;
	}

	private static ContentValues toValues(String... fields) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < COLUMNS.length; i++) {
			if (fields[i] != null) {
				values.put(COLUMNS[i], fields[i]);
			}
		}
		return values;
	}

	/**
	 * One row of the accounting table.
	 */
	public static class AccountingTableBean {
		private String requestId;
		private String historyId;
		private String sku;
		private String itemType;
		private String purchaseToken;
		private String userId;
		private String res_flg;

		public String getRequestId() {
			return requestId;
		}

		public String getHistoryId() {
			return historyId;
		}

		public String getSku() {
			return sku;
		}

		public String getItemType() {
			return itemType;
		}

		public String getPurchaseToken() {
			return purchaseToken;
		}

		public String getUserId() {
			return userId;
		}

		public String getRes_flg() {
			return res_flg;
		}
	}
}
