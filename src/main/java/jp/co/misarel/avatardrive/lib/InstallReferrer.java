/*
 * Receives install referrer broadcasts and hands each one, unchanged, to the PartyTrack SDK's
 * ReferrerReceiver.
 */
package jp.co.misarel.avatardrive.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import it.partytrack.sdk.ReferrerReceiver;

public class InstallReferrer extends BroadcastReceiver {

	private ReferrerReceiver mPartyTrack_InstallReceiver = new ReferrerReceiver();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		mPartyTrack_InstallReceiver.onReceive(context, intent);
	}
}
