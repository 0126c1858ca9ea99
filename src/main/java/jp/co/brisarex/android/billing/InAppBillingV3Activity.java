/*
 * Base activity for Google Play in-app billing (version 3). ConnectionConfirm asks the billing
 * service to buy an item; when the service does not hand back a purchase, the user is told that the
 * purchase was cancelled.
 */
package jp.co.brisarex.android.billing;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.android.vending.billing.InAppBillingService;

import jp.co.brisarex.android.libs.R;

public class InAppBillingV3Activity extends Activity {

	private static final int BILLING_API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	private static final String RESPONSE_CODE = "RESPONSE_CODE";
	private static final int BILLING_RESPONSE_RESULT_OK = 0;

	private final InAppBillingService mService = new InAppBillingService();

	public void ConnectionConfirm(String itemId, String historyId, String orderId, String purchaseData,
			String dataSignature, String developerPayload) {
		Bundle buyIntent = mService.getBuyIntent(BILLING_API_VERSION, getPackageName(), itemId,
				ITEM_TYPE_INAPP, developerPayload);
		int response = buyIntent.getInt(RESPONSE_CODE);
		LogUtils.printLog("ConnectionConfirm " + itemId + " response=" + response);
		if (response != BILLING_RESPONSE_RESULT_OK) {
			Toast.makeText(this, R.string.msg_billing_cancel, Toast.LENGTH_LONG).show();
		}
	}
}
