/*
 * Robolectric tests of the billing activity, run through ShopActivity, a subclass that records
 * each hook call as a string. setUp builds the activity and takes its observer from a private
 * field, so the tests can feed store responses straight to it. idle runs everything queued on the
 * main looper, so posted work happens at a known point. rows and insert open and close their own
 * database through mDBHelper, because every helper method expects an open database. The tests
 * cover a purchase request through to its accounting row and flag, restore offsets, the dialogs,
 * and how checkResponseSend routes each row to a hook.
 */
package jp.co.brisarex.android.apps.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.Receipt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.brisarex.android.apps.billing.AppPurchasingDBHelper.AccountingTableBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppPurchasingActivityTest {

	/** A shop screen as an app writes one on the billing activity: it notes what each hook gets. */
	public static class ShopActivity extends AppPurchasingActivity {
		/**
		 * Entries are in call order, and the tests compare the whole list, so an extra or repeated
		 * call makes them fail.
		 */
		final List<String> hooks = new ArrayList<String>();

		@Override
		public void ConnectionConfirm(AccountingTableBean purchaseData) {
			// ConnectionConfirm records the request id, while AddCoin and CancelCoin record the
			// history id; that is what the assertions tell apart.
			hooks.add("ConnectionConfirm " + purchaseData.getRequestId());
		}

		@Override
		public void AddCoin(AccountingTableBean purchaseData) {
			hooks.add("AddCoin " + purchaseData.getHistoryId());
		}

		@Override
		public void CancelCoin(AccountingTableBean purchaseData) {
			hooks.add("CancelCoin " + purchaseData.getHistoryId());
		}

		@Override
		public void onDBError() {
			hooks.add("onDBError");
		}
	}

	private ShopActivity shop;
	private AppPurchasingObserver observer;

	@Before
	public void setUp() {
		shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
		// The field is read by reflection, so renaming it in the activity breaks every test that
		// uses observer.
		observer = ReflectionHelpers.getField(shop, "mAppPurchasingObserver");
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<AccountingTableBean> rows() {
		// The finally block closes the database even when the read throws.
		SQLiteDatabase db = shop.mDBHelper.getWritableDatabase();
		try {
			return shop.mDBHelper.accountingTableRead(db);
		} finally {
			db.close();
		}
	}

	private void insert(String requestId, String historyId, String flag) {
		SQLiteDatabase db = shop.mDBHelper.getWritableDatabase();
		// Only the request id, history id and flag are set. A null flag is stored as "0" by
		// accountingTableUpdate.
		shop.mDBHelper.accountingTableUpdate(db, requestId, historyId, null, null, null, null, flag);
		db.close();
	}

	@Test
	public void anUnpaidPurchaseIsStoredThenCancelled() {
		idle();
		assertTrue(shop.checkBillingSupported());

		shop.requestPurchase("coin100", "h1");
		AccountingTableBean row = rows().get(0);
		assertEquals("h1", row.getHistoryId());
		assertEquals("0", row.getRes_flg());

		// No purchase response was fed in, yet once the queue runs the row is marked "2" and
		// CancelCoin gets h1.
		idle();
		assertEquals("2", rows().get(0).getRes_flg());
		assertEquals(List.of("CancelCoin h1"), shop.hooks);
	}

	@Test
	public void aPaidPurchaseGetsItsReceiptAndReachesConnectionConfirmOrAddCoin() {
		idle();
		// The first request has an empty history id and the second has "h2". The expected hooks
		// show that an empty history id leads to ConnectionConfirm rather than AddCoin.
		shop.requestPurchase("coin100", "");
		shop.requestPurchase("coin500", "h2");
		List<AccountingTableBean> requested = rows();
		for (AccountingTableBean row : requested) {
			// Each receipt is built from its row's request id, so the assertions can tell which
			// row got which receipt.
			Receipt receipt = new Receipt(row.getRequestId() + "-sku", Item.ItemType.CONSUMABLE, "token-" + row.getRequestId());
			observer.onPurchaseResponse(new PurchaseResponse(row.getRequestId(), shop.getUserId_2(), receipt,
					PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL));
		}

		AccountingTableBean paid = rows().get(0);
		assertEquals("1", paid.getRes_flg());
		assertEquals(paid.getRequestId() + "-sku", paid.getSku());
		// The item type is stored as the enum constant's name.
		assertEquals("CONSUMABLE", paid.getItemType());
		assertEquals("token-" + paid.getRequestId(), paid.getPurchaseToken());
		assertEquals(shop.getUserId_2(), paid.getUserId());
		// checkResponseSend goes over every row each time, so the first row is confirmed twice.
		String first = "ConnectionConfirm " + requested.get(0).getRequestId();
		assertEquals(List.of(first, first, "AddCoin h2"), shop.hooks);
	}

	@Test
	public void aFailedUserIdLeavesBillingUnsupported() {
		// No idle runs first, so the only user-id answer the activity sees is this failure.
		observer.onGetUserIdResponse(new GetUserIdResponse("r", GetUserIdResponse.GetUserIdRequestStatus.FAILED, null));
		assertFalse(shop.checkBillingSupported());
	}

	@Test
	public void restoringAsksForUpdatesFromTheUsersStoredOffset() {
		idle();
		String user = shop.getUserId_2();
		// isMore is false, so the observer stores "7" for this user and does not chain another
		// request.
		observer.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse("r", user,
				PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL,
				Collections.<Receipt>emptySet(), Collections.<String>emptySet(), Offset.fromString("7"), false));

		shop.restoreTransactions();
		idle();

		// The stored "7" survives restoreTransactions, and a user with no key still falls back to
		// BEGINNING.
		assertEquals("7", observer.getUserOffset(user).toString());
		assertEquals(Offset.BEGINNING, observer.getUserOffset("someone else"));
	}

	@Test
	public void theDatabaseIsRestoredOnlyWhileNotInitialized() {
		idle();
		// The activity serves as the Context that opens the observer's offset preference file by
		// name.
		Context offsets = shop;
		// DB_INITIALIZED lives in the activity's own preferences. While it is true,
		// restoreDatabase stores no offset for the user.
		shop.getPreferences(Context.MODE_PRIVATE).edit().putBoolean(AppPurchasingActivity.DB_INITIALIZED, true).commit();
		shop.restoreDatabase();
		idle();
		assertFalse(offsets.getSharedPreferences("AppPurchasingObserverOffset", 0).contains(shop.getUserId_2()));

		// With the flag cleared, the restore runs and the observer stores an offset for the user,
		// showing that an updates response arrived.
		shop.getPreferences(Context.MODE_PRIVATE).edit().clear().commit();
		shop.restoreDatabase();
		idle();
		assertTrue(offsets.getSharedPreferences("AppPurchasingObserverOffset", 0).contains(shop.getUserId_2()));
	}

	@Test
	public void theDialogsSendTheUserToTheHelpPageInTheirLanguage() {
		AlertDialog dialog = (AlertDialog) shop.onCreateDialog(AppPurchasingActivity.DIALOG_CANNOT_CONNECT_ID);
		dialog.show();
		// idle runs the click's queued work before the started intent is read.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("http://localhost:18080/game/help?lang=en&region=us",
				shadowOf(shop).getNextStartedActivity().getDataString());

		assertTrue(shop.onCreateDialog(AppPurchasingActivity.DIALOG_BILLING_NOT_SUPPORTED_ID) instanceof AlertDialog);
		// An id other than the two dialog constants, 3 here, gives null.
		assertNull(shop.onCreateDialog(3));
	}

	@Test
	public void checkResponseSendRoutesEachRowByItsFlag() {
		// Four rows are set up. "a" has flag 1 and an empty history id, so it goes to
		// ConnectionConfirm. "b" has flag 1 and a history id, so it goes to AddCoin. "c" has flag
		// 2, so it goes to CancelCoin. "d" gets flag "0", so it reaches no hook.
		insert("a", "", "1");
		insert("b", "h", "1");
		insert("c", "h3", "2");
		insert("d", "h4", null);

		shop.checkResponseSend();

		assertEquals(List.of("ConnectionConfirm a", "AddCoin h", "CancelCoin h3"), shop.hooks);
	}

	@Test
	public void aRowWithNoFlagEndsInOnDBError() {
		insert("a", "h", null);
		SQLiteDatabase db = shop.mDBHelper.getWritableDatabase();
		// Passing a null flag here writes NULL into the row, which the routing reports only
		// through onDBError.
		shop.mDBHelper.accountingTableFlgUpdate_RequestId(db, "a", null);
		db.close();

		shop.checkResponseSend();

		assertEquals(List.of("onDBError"), shop.hooks);
	}

	@Test
	public void updatingByRequestIdKeepsTheFieldsHandedAsNull() {
		insert("a", "h", null);
		SQLiteDatabase db = shop.mDBHelper.getWritableDatabase();
		// toValues leaves out the null fields. The history id stays "h", the item type stays null
		// and the flag stays "0".
		shop.mDBHelper.accountingTableUpdate_RequestId(db, "a", null, "sku", null, "token", null, null);
		db.close();

		AccountingTableBean row = rows().get(0);
		assertEquals("h", row.getHistoryId());
		assertEquals("sku", row.getSku());
		assertNull(row.getItemType());
		assertEquals("token", row.getPurchaseToken());
		assertEquals("0", row.getRes_flg());
	}
}
