/*
 * What AppPurchasingObserver reports: one callback for each outcome of the store's user id, item
 * data, purchase and purchase-updates responses.
 */
package jp.co.brisarex.android.apps.billing;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.Receipt;

import java.util.Map;
import java.util.Set;

/**
 * onPurchaseUpdatesResponseSuccess and onPurchaseUpdatesResponseSuccessRevokedSku are called once
 * per receipt and once per revoked SKU. A successful item-data response with unavailable SKUs
 * calls onItemDataResponseSuccessfulWithUnavailableSkus just before onItemDataResponseSuccessful.
 */
public interface AppPurchasingObserverListener {
	/**
	 * userId is the value that AppPurchasingObserver.getUserId returns from then on.
	 */
	public void onGetUserIdResponseSuccessful(String userId, String requestId);
	public void onGetUserIdResponseFailed(String requestId);
	public void onItemDataResponseSuccessfulWithUnavailableSkus(Set<String> unavailableSkus);
	public void onItemDataResponseSuccessful(Map<String, Item> itemData);
	public void onItemDataResponseFailed(String requestId);
	/**
	 * The three purchase callbacks get the whole response, so the request id, receipt and user id
	 * are all read from it.
	 */
	public void onPurchaseResponseSuccess(PurchaseResponse purchaseResponse);
	public void onPurchaseResponseAlreadyEntitled(PurchaseResponse purchaseResponse);
	public void onPurchaseResponseFailed(PurchaseResponse purchaseResponse);
	public void onPurchaseUpdatesResponseSuccess(Receipt receipt);
	public void onPurchaseUpdatesResponseSuccessRevokedSku(String sku);
	public void onPurchaseUpdatesResponseFailed(PurchaseUpdatesResponse purchaseUpdateResponse);
}
