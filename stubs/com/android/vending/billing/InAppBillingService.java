/*
 * Stand-in for Google Play's in-app billing service (not the real service): only the call that the
 * app's billing activity makes. This store takes no payment, so every request to buy answers
 * BILLING_RESPONSE_RESULT_USER_CANCELED (1) and hands back no buy intent.
 */
package com.android.vending.billing;

import android.os.Bundle;

public class InAppBillingService {

	private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_USER_CANCELED);
		return answer;
	}
}
