/*
 * Base Activity that links Amazon in-app purchasing to a local SQLite table of purchase requests.
 * onCreate calls billing_init, which registers the purchase observer and creates the DB helper.
 * billing_start then starts a purchase and stores its request ID together with the caller's
 * history ID. The purchase callbacks set that row's response flag ("1" for success or already
 * entitled, "2" for failure) and call checkResponseSend, which scans every row and hands it to the
 * empty ConnectionConfirm, AddCoin or CancelCoin hooks. Each database use opens a writable handle,
 * closes it in finally, and reports failures through the empty onDBError hook.
 */
package jp.co.brisarex.android.apps.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import jp.co.brisarex.android.apps.billing.AppPurchasingDBHelper.AccountingTableBean;
import jp.co.brisarex.android.billing.LogUtils;
import jp.co.brisarex.android.libs.R;

public class AppPurchasingActivity extends Activity implements AppPurchasingObserverListener {

	/**
	 * Preference key read by restoreDatabase. When the key is missing it reads as false, which
	 * triggers a transaction restore.
	 */
	protected static final String DB_INITIALIZED = "db_initialized";
	protected AppPurchasingDBHelper mDBHelper;
	
	/**
	 * Created in billing_init. Most methods dereference it, so they need billing_init to have run
	 * first, as onCreate ensures.
	 */
	private AppPurchasingObserver mAppPurchasingObserver;	

	/**
	 * Dialog IDs handled by onCreateDialog. Any other ID gets a null dialog.
	 */
	protected static final int DIALOG_CANNOT_CONNECT_ID = 1;
	protected static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		billing_init();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		LogUtils.printLog("# onStop() ResponseHandler.unregister(mInAppBillingPurchaseObserver);");
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	public boolean checkBillingSupported() {
		
		// Only an exact empty string returns false. A null user ID returns true, because
		// "".equals(null) is false.
		if ("".equals(mAppPurchasingObserver.getUserId())) {// getUserId()はERROR値として空文字を返す。
			return false;
		}
		
		return true;
	}
	
	protected void requestPurchase(String productId, String payloadContents) {
		billing_start(productId, payloadContents);
	}
	
	public void restoreTransactions() {
		// Asks the observer for the offset stored for the current user ID. The results arrive in
		// the onPurchaseUpdatesResponse callbacks.
		PurchasingManager.initiatePurchaseUpdatesRequest(mAppPurchasingObserver.getUserOffset(mAppPurchasingObserver.getUserId()));
	}
	
	protected void restoreDatabase() {
		// getPreferences is private to this activity, so the flag is kept per activity class.
		boolean initialized = getPreferences(Context.MODE_PRIVATE).getBoolean(DB_INITIALIZED, false);
		if (!initialized) {
			restoreTransactions();
			LogUtils.printLog(getString(R.string.billing_restoring_transactions));
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_CANNOT_CONNECT_ID:
			dialog = createDialog(R.string.billing_cannot_connect_title,
					R.string.billing_cannot_connect_message);
			break;
		case DIALOG_BILLING_NOT_SUPPORTED_ID:
			dialog = createDialog(R.string.billing_not_supported_title,
					R.string.billing_not_supported_message);
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}

	private Dialog createDialog(int titleId, int messageId) {
		// The help URL may contain %lang% and %region% placeholders, which are filled from the
		// device locale before parsing.
		String helpUrl = replaceLanguageAndRegion(getString(R.string.billing_help_url));
		
		LogUtils.printLog(helpUrl);
		// Declared final so that the click listener below can capture it.
		final Uri helpUri = Uri.parse(helpUrl);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog is not cancelable, so the user must press OK or the learn-more button. The
		// learn-more button opens the help URL in a browser.
		builder.setTitle(titleId)
				.setIcon(android.R.drawable.stat_sys_warning)
				.setMessage(messageId)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, null)
				.setNegativeButton(R.string.billing_learn_more,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(Intent.ACTION_VIEW, helpUri);
								startActivity(intent);
							}
		});
		return builder.create();
	}

	private String replaceLanguageAndRegion(String str) {
		// Substitute language and or region if present in string
		if (str.contains("%lang%") || str.contains("%region%")) {
			// Example: "/%lang%-%region%/" under a Japanese-Japan locale becomes "/ja-jp/". Both
			// parts are lower-cased.
			Locale locale = Locale.getDefault();
			str = str.replace("%lang%", locale.getLanguage().toLowerCase());
			str = str.replace("%region%", locale.getCountry().toLowerCase());
		}
		return str;
	}

	public void billing_init(){
		
		mAppPurchasingObserver = new AppPurchasingObserver(this, this);
		PurchasingManager.registerObserver(mAppPurchasingObserver);
		mDBHelper = new AppPurchasingDBHelper(this);
		
	}

	public void billing_start(String itemId, String historyId){
		
		// The request ID is returned at once and stored before any response arrives, so the
		// callbacks can find the row by request ID. Here historyId holds the payload passed to
		// requestPurchase.
		String requestId = PurchasingManager.initiatePurchaseRequest(itemId);
		
		SQLiteDatabase db = null;
		try {
			db = mDBHelper.getWritableDatabase();
			// Only the request ID and history ID are written here. The receipt fields stay null
			// until onPurchaseResponseSuccess fills them.
			mDBHelper.accountingTableUpdate(db, requestId, historyId, null, null, null, null, null);
		} catch(SQLiteException e){
			e.printStackTrace();
			onDBError();
		} catch(Exception e) {
			e.printStackTrace();
			onDBError();
		}finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	public String getUserId_2()
	{
		return mAppPurchasingObserver.getUserId();
	}
	
	////////
	//////// AppPurchasingObserverListener override
	////////

	@Override
	public void onGetUserIdResponseSuccessful(String userId, String requestId) {
	}

	@Override
	public void onGetUserIdResponseFailed(String requestId) {
	}

	@Override
	public void onItemDataResponseSuccessfulWithUnavailableSkus(Set<String> unavailableSkus) {
	}

	@Override
	public void onItemDataResponseSuccessful(Map<String, Item> itemData) {

		// itemdataを別DBに記録する場合はここに

	}

	@Override
	public void onItemDataResponseFailed(String requestId) {
	}

	@Override
	public void onPurchaseResponseSuccess(PurchaseResponse purchaseResponse) {
		SQLiteDatabase db = null;
		try {
			db = mDBHelper.getWritableDatabase();
			// Writes the SKU, item type name, purchase token and user ID into the row matched by
			// request ID.
			mDBHelper.accountingTableUpdate_RequestId(db, purchaseResponse.getRequestId(), null, purchaseResponse.getReceipt().getSku(), purchaseResponse.getReceipt().getItemType().name(), purchaseResponse.getReceipt().getPurchaseToken(), purchaseResponse.getUserId(), null);
			// The list returned here is discarded.
			mDBHelper.accountingTableRead(db);
			// Flag "1" makes checkResponseSend route this row to ConnectionConfirm or AddCoin.
			mDBHelper.accountingTableFlgUpdate_RequestId(db, purchaseResponse.getRequestId(), "1");
			checkResponseSend();
		} catch(SQLiteException e){
			e.printStackTrace();
			onDBError();
		} catch(Exception e) {
			e.printStackTrace();
			onDBError();
		}finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	@Override
	public void onPurchaseResponseAlreadyEntitled(PurchaseResponse purchaseResponse) {
		SQLiteDatabase db = null;
		try {
			db = mDBHelper.getWritableDatabase();
			// An already-entitled purchase gets the same flag as a success but no receipt fields,
			// so its row keeps the nulls written by billing_start.
			mDBHelper.accountingTableFlgUpdate_RequestId(db, purchaseResponse.getRequestId(), "1");
			checkResponseSend();
		} catch(SQLiteException e){
			e.printStackTrace();
			onDBError();
		} finally {
			if (db != null) {
				db.close();
			}
		}

	}
	
	@Override
	public void onPurchaseResponseFailed(PurchaseResponse purchaseResponse) {
		SQLiteDatabase db = null;
		try {
			db = mDBHelper.getWritableDatabase();
			// Flag "2" routes the row to CancelCoin.
			mDBHelper.accountingTableFlgUpdate_RequestId(db, purchaseResponse.getRequestId(), "2");
			checkResponseSend();
		} catch(SQLiteException e){
			e.printStackTrace();
			onDBError();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	@Override
	public void onPurchaseUpdatesResponseSuccess(Receipt receipt) {
	}

	@Override
	public void onPurchaseUpdatesResponseSuccessRevokedSku(String sku) {
	}

	@Override
	public void onPurchaseUpdatesResponseFailed(PurchaseUpdatesResponse purchaseUpdateResponse) {
	}

	/**
	 * Empty hooks for subclasses, called from checkResponseSend with the row's stored data.
	 */
	public void ConnectionConfirm(AccountingTableBean purchaseData) {
		
		
	}
	
	public void AddCoin(AccountingTableBean purchaseData) {
		
	}
	
	public void CancelCoin(AccountingTableBean purchaseData) {
		
	}

	
	/**
	 * Empty hook, called whenever a database step throws.
	 */
	public void onDBError() {

		// 購入処理中にエラーが発生したことを表記(ダイアログなど)
	}

	public void checkResponseSend() {
		SQLiteDatabase db = null;
		try {
			db = mDBHelper.getWritableDatabase();
			// Reads every row on each call, and the loop changes no flags. A row flagged "1" or
			// "2" is therefore passed to its hook again on each later call unless a hook changes
			// it.
			List<AccountingTableBean> Accountings = mDBHelper.accountingTableRead(db);
			for(AccountingTableBean b: Accountings) {
				// A null flag throws a NullPointerException, which the generic catch turns into
				// onDBError.
				if(b.getRes_flg().equals("1"))
				{
					// 履歴IDの有無で応答確認と購入処理を振り分ける
					if(TextUtils.isEmpty(b.getHistoryId())){
						
						ConnectionConfirm(b);
					}
					else{
						AddCoin(b);
					}
				}
				else if (b.getRes_flg().equals("2"))
				{
					CancelCoin(b);
				}
				else if (b.getRes_flg().equals("0"))
				{
					// 処理中
					
				}
			}
		} catch(SQLiteException e){
			e.printStackTrace();
			onDBError();
		} catch(Exception e) {
			e.printStackTrace();
			onDBError();
		}finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	
}
