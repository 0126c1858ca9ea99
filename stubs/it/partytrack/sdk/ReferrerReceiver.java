/*
 * Stand-in for the PartyTrack SDK's install referrer receiver (ad attribution, not the real SDK):
 * it keeps the referrer of the install broadcast in the "partytrack" preferences, as the SDK
 * would, and sends nothing anywhere.
 */
package it.partytrack.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReferrerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent.getStringExtra("referrer");
		if (referrer != null) {
			context.getSharedPreferences("partytrack", Context.MODE_PRIVATE).edit()
					.putString("referrer", referrer).commit();
		}
	}
}
