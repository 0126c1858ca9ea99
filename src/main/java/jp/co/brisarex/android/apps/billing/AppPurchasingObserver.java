/*
 * Receives the Amazon purchasing SDK's responses and turns each into the matching
 * AppPurchasingObserverListener call. Once the SDK is available it asks for the user id and keeps
 * it; getUserId answers "" until one arrives or when the request failed. Each user's purchase
 * updates offset is kept in preferences, so a later restore asks only for what came after it; a
 * user with no stored offset starts from the beginning.
 */
package jp.co.brisarex.android.apps.billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;

import jp.co.brisarex.android.billing.LogUtils;

/**
 * Every response is forwarded to the single listener given to the constructor. Apart from logging,
 * the only state kept here is mUserId and the per-user offsets.
 */
public class AppPurchasingObserver extends BasePurchasingObserver {

	/**
	 * The test reads this preference file by the same literal name, so renaming it here also means
	 * changing that test.
	 */
	private static final String OFFSET_PREFERENCES = "AppPurchasingObserverOffset";

	private final AppPurchasingObserverListener mListener;
	/**
	 * Keys are user ids and values are the text of Offset.toString(). onPurchaseUpdatesResponse
	 * writes them and getUserOffset reads them back.
	 */
	private final SharedPreferences mOffsets;
	private String mUserId = "";

	public AppPurchasingObserver(Activity activity, AppPurchasingObserverListener listener) {
		super(activity);
		mListener = listener;
		mOffsets = activity.getSharedPreferences(OFFSET_PREFERENCES, Context.MODE_PRIVATE);
	}

	public String getUserId() {
		return mUserId;
	}

	/**
	 * If "7" is stored for a user, the result is Offset.fromString("7"). If the user has no key,
	 * the result is Offset.BEGINNING.
	 */
	public Offset getUserOffset(String userId) {
		String offset = mOffsets.getString(userId, null);
		return offset == null ? Offset.BEGINNING : Offset.fromString(offset);
	}

	@Override
	public void onSdkAvailable(boolean isSandboxMode) {
		LogUtils.printLog("onSdkAvailable sandbox=" + isSandboxMode);
		// No other method here starts a user-id request, so mUserId changes only after the SDK has
		// reported that it is available.
		PurchasingManager.initiateGetUserIdRequest();
	}

	@Override
	public void onGetUserIdResponse(GetUserIdResponse response) {
		// Any status other than SUCCESSFUL resets mUserId to "", so an id from an earlier
		// successful request does not stay in place.
		if (response.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL) {
			mUserId = response.getUserId();
			mListener.onGetUserIdResponseSuccessful(mUserId, response.getRequestId());
		} else {
			mUserId = "";
			mListener.onGetUserIdResponseFailed(response.getRequestId());
		}
	}

	@Override
	public void onItemDataResponse(ItemDataResponse response) {
		switch (response.getItemDataRequestStatus()) {
		// The listener first gets the set of unavailable SKUs and then the same item-data call
		// that a plain success gets.
		case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:
			mListener.onItemDataResponseSuccessfulWithUnavailableSkus(response.getUnavailableSkus());
			mListener.onItemDataResponseSuccessful(response.getItemData());
			break;
		case SUCCESSFUL:
			mListener.onItemDataResponseSuccessful(response.getItemData());
			break;
		// Every other status counts as a failure, and only the request id is passed on.
		default:
			mListener.onItemDataResponseFailed(response.getRequestId());
			break;
		}
	}

	@Override
	public void onPurchaseResponse(PurchaseResponse response) {
		LogUtils.printLog("onPurchaseResponse " + response.getRequestId() + " " + response.getPurchaseRequestStatus());
		// SUCCESSFUL and ALREADY_ENTITLED each have their own callback. Any other status goes to
		// onPurchaseResponseFailed, and all three callbacks get the whole response.
		switch (response.getPurchaseRequestStatus()) {
		case SUCCESSFUL:
			mListener.onPurchaseResponseSuccess(response);
			break;
		case ALREADY_ENTITLED:
			mListener.onPurchaseResponseAlreadyEntitled(response);
			break;
		default:
			mListener.onPurchaseResponseFailed(response);
			break;
		}
	}

	@Override
	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
		// A failed response returns before the offset is written, so the next restore asks again
		// from the offset stored earlier.
		if (response.getPurchaseUpdatesRequestStatus() != PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL) {
			mListener.onPurchaseUpdatesResponseFailed(response);
			return;
		}
		// The listener gets one call per receipt, then one call per revoked SKU.
		for (Receipt receipt : response.getReceipts()) {
			mListener.onPurchaseUpdatesResponseSuccess(receipt);
		}
		for (String sku : response.getRevokedSkus()) {
			mListener.onPurchaseUpdatesResponseSuccessRevokedSku(sku);
		}
		// The key is the user id carried in the response, not mUserId. For example, a response for
		// user u with offset "7" stores u → "7". commit writes before any follow-up request is
		// made.
		mOffsets.edit().putString(response.getUserId(), response.getOffset().toString()).commit();
		// The next page is requested from this response's offset. That answer comes back to this
		// method, so the pages chain until isMore is false.
		if (response.isMore()) {
			PurchasingManager.initiatePurchaseUpdatesRequest(response.getOffset());
		}
	}
}
