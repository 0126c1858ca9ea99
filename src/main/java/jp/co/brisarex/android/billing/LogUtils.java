/*
 * Log helper of the billing code: writes one debug line under the "billing" tag.
 */
package jp.co.brisarex.android.billing;

import android.util.Log;

public class LogUtils {

	private static final String TAG = "billing";

	public static void printLog(String msg) {
		Log.d(TAG, msg);
	}
}
