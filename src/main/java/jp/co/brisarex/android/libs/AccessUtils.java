/*
 * Network helpers of the maker's library. isConnected tells whether the active network is
 * connected. makeHttpParams prepares the parameters of a DefaultHttpClient request: the user agent
 * is the app's user agent followed by its authentication key, the same text the WebViews send, and
 * connecting and reading each time out after TIMEOUT_MILLIS.
 */
package jp.co.brisarex.android.libs;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class AccessUtils {

	private static final int TIMEOUT_MILLIS = 10000;

	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static HttpParams makeHttpParams(DefaultHttpClient httpClient, String useragent, String authenticationKey) {
		HttpParams params = httpClient.getParams();
		HttpProtocolParams.setUserAgent(params, useragent + authenticationKey);
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MILLIS);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT_MILLIS);
		return params;
	}
}
