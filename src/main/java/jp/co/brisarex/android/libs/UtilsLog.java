/*
 * Log helpers of the maker's library: each call writes one line to the Android log under the given
 * tag, at debug, verbose or error level.
 */
package jp.co.brisarex.android.libs;

import android.util.Log;

public class UtilsLog {

	public static void printdLog(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void printvLog(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void printeLog(String tag, String msg) {
		Log.e(tag, msg);
	}
}
