/*
 * Stand-in for the Amazon in-app purchasing SDK (not the real SDK): only the members that the
 * app's billing code calls. This store takes no payment: it hands out a user id, answers every purchase
 * as FAILED and finds no purchase updates after any offset. Each answer is posted to the registered
 * observer on the main thread, as the SDK delivers them.
 */
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.UUID;

public final class PurchasingManager {

	private static final String USER_ID = UUID.randomUUID().toString();
	private static BasePurchasingObserver sObserver;

	private PurchasingManager() {
	}

	public static void registerObserver(final BasePurchasingObserver observer) {
		sObserver = observer;
		post(new Runnable() {
			public void run() {
				observer.onSdkAvailable(true);
			}
		});
	}

	public static String initiateGetUserIdRequest() {
		final String requestId = UUID.randomUUID().toString();
		post(new Runnable() {
			public void run() {
				sObserver.onGetUserIdResponse(new GetUserIdResponse(requestId,
						GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, USER_ID));
			}
		});
		return requestId;
	}

	public static String initiatePurchaseRequest(String sku) {
		final String requestId = UUID.randomUUID().toString();
		post(new Runnable() {
			public void run() {
				sObserver.onPurchaseResponse(new PurchaseResponse(requestId, USER_ID, null,
						PurchaseResponse.PurchaseRequestStatus.FAILED));
			}
		});
		return requestId;
	}

	public static String initiatePurchaseUpdatesRequest(final Offset offset) {
		final String requestId = UUID.randomUUID().toString();
		post(new Runnable() {
			public void run() {
				sObserver.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(requestId, USER_ID,
						PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL,
						Collections.<Receipt>emptySet(), Collections.<String>emptySet(), offset, false));
			}
		});
		return requestId;
	}

	private static void post(Runnable answer) {
		new Handler(Looper.getMainLooper()).post(answer);
	}
}
