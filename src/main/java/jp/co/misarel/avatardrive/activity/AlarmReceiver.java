/*
 * Fires local notifications queued in LocalPushDBHelper. On each broadcast it reads every stored
 * row, and each row whose time has passed is shown and then deleted. sendLocalMessage posts the
 * notification unless MainWebViewActivity is the top activity of the front task, so a user already
 * in the main screen is not interrupted.
 */
package jp.co.misarel.avatardrive.activity;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import jp.co.brisarex.android.libs.UtilsLog;
import jp.co.misarel.avatardrive.R;
import jp.co.misarel.avatardrive.lib.LocalPushDBHelper;

public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		LocalPushDBHelper lcdh = new LocalPushDBHelper(context);
		long nowTime = System.currentTimeMillis();
		UtilsLog.printdLog("LocalPushDBHelper", "nowTime = " + nowTime);
		// Each row holds the message, the url and the due time in milliseconds as a string, in
		// that order; null means nothing is queued.
		String[][] read = lcdh.readDB();
		// 何もなければ終了
		if (read == null) {
			return;
		}
		// nowTimeがdueTimeよりも大きければ通知を送り、削除から行う
		for (int i = 0; i < read.length; i++) {
			UtilsLog.printdLog("LocalPushDBHelper", "[" + i + "]=[" + read[i][0] + "]["
					+ read[i][1] + "][" + read[i][2] + "]");
			// A due time that is not a plain number throws NumberFormatException here, and the
			// remaining rows are then left unprocessed.
			long dueTime = Long.parseLong(read[i][2]);
			// Example: nowTime 1000 and dueTime 900 fire the row; dueTime 1200 leaves it queued
			// for a later broadcast.
			if (nowTime >= dueTime) {
				sendLocalMessage(context, read[i][0], read[i][1]);
				// The row is removed by its message text, so the same entry is not shown again on
				// the next broadcast.
				lcdh.deleteDB(read[i][0]);
			}
		}
	}

	private void sendLocalMessage(Context context, String message, String url) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		boolean app_foreground = false;
		String task_app = MainWebViewActivity.class
				.getPackage().getName();
		// Looks at up to five running tasks, most recent first, so index 0 is the task in front.
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(5);
		if (taskInfo == null) {
			app_foreground = false;
		} else {
			for (int i = 0; i < taskInfo.size(); i++) {
				ActivityManager.RunningTaskInfo task = taskInfo.get(i);
				String task_Top = task.topActivity.getClassName();
				// Only tasks whose top activity lies in this app's package are considered.
				if (task_Top.indexOf(task_app) != -1) {
					// クエストバトルの場合は
					if (task_Top
							.indexOf(QuestBattleActivity.class
									.getName()) != -1) {
						// Stops the search with app_foreground still false, so the notification is
						// posted while a quest battle is on top.
						break;
					}
					// Counts as foreground only when the front task shows MainWebViewActivity.
					if (i == 0
							&& task_Top
									.indexOf(MainWebViewActivity.class
											.getName()) != -1) {
						app_foreground = true;
						break;
					}
				}
			}
		}
		// アプリがフォアグラウンドじゃない場合
		if (!app_foreground) {
			NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification myNotification = new Notification();
			myNotification.icon = R.drawable.icon;
			myNotification.tickerText = message;
			Intent intent = new Intent(context, SplashActivity.class);
			// The message and url travel to SplashActivity as extras when the notification is
			// tapped; a later notification updates the extras of the pending intent already made.
			intent.putExtra("message", message);
			intent.putExtra("url", url);
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
			myNotification.setLatestEventInfo(context,
					context.getString(R.string.app_name), message,
					pendingIntent);
			myNotification.flags |= Notification.FLAG_AUTO_CANCEL;
			// Id 0 means a newer local notification replaces the one already shown.
			mNotificationManager.notify(0, myNotification);
		}
	}
}
