/*
 * Receives push messages through the GCM base service and turns each one into a status-bar
 * notification, while registration, unregistration and errors are only logged. onMessage reads the
 * "message" extra and hands it to sendMessage, which builds a notification that opens
 * SplashActivity when tapped. Every notification uses id 0, so a newer message replaces the one
 * already shown instead of stacking.
 */
package jp.co.misarel.avatardrive;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import jp.co.misarel.avatardrive.activity.SplashActivity;

public class GCMIntentService extends GCMBaseIntentService {
	public GCMIntentService(){
		 super("YOUR_GCM_SENDER_ID");
	}
	
	@Override
	public void onRegistered(Context context, String registrationId) {
		Log.d(this.getClass().getName(), "onRegistered registrationId : " + registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.d(this.getClass().getName(), "onUnregistered registrationId : " + registrationId);
	}

	@Override
	public void onError(Context context, String errorId) {
		Log.d(this.getClass().getName(), "onError errorId : " + errorId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		// When the push carries no "message" extra this is null, and the notification text then
		// reads "null".
		String message = intent.getStringExtra("message");
		Log.d(this.getClass().getName(), "onMessage message : " + message);

		sendMessage(context, message);
	}

	private void sendMessage(Context context, String message) {
		NotificationManager myNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		Notification myNotification = new Notification();
		myNotification.icon = R.drawable.icon;       
		// The ticker shows the app name on the first line and the message on the second.
		myNotification.tickerText = getString(R.string.app_name)+"\n"+message;
		
		Intent intent = new Intent(context, SplashActivity.class);          
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
		myNotification.setLatestEventInfo(context, getString(R.string.app_name), message, pendingIntent);
		// Removes the notification once the user taps it.
		myNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		myNotificationManager.notify(0, myNotification);
	}

}
