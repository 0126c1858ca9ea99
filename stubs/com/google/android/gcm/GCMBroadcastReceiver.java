/*
 * Stand-in for the GCM client library's broadcast receiver (not the real library): declared in the
 * manifest for the push service's RECEIVE and REGISTRATION broadcasts, it starts the app's
 * GCMIntentService with the intent it is handed.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
		context.startService(intent);
	}
}
