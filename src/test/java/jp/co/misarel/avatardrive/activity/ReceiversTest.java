/*
 * Checks the app's receivers and push service under Robolectric: AlarmReceiver turning due local
 * pushes from LocalPushDBHelper into notifications, SilentModeBroadcastReceiver muting music on
 * vibrate, the push-message broadcast starting GCMIntentService, and the install-referrer
 * broadcast being stored. broadcast sends through the application and idles the main looper so the
 * receivers declared in the manifest run before the asserts. onTop fakes the running task list so
 * the alarm receiver sees a chosen screen on top.
 */
package jp.co.misarel.avatardrive.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import java.util.List;

import jp.co.misarel.avatardrive.GCMIntentService;
import jp.co.misarel.avatardrive.lib.LocalPushDBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The notification and audio managers are the shadowed system services, so their shadows
	 * record what the receivers did.
	 */
	private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

	private void onTop(Class<?> screen) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, screen);
		// The task list holds only this one task, so the given screen is the top activity the
		// receiver sees.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
	}

	@Test
	public void duePushesAreShownOnceAndDeletedAndLaterOnesWait() {
		LocalPushDBHelper pushes = new LocalPushDBHelper(app);
		long now = System.currentTimeMillis();
		// Times are epoch milliseconds: one entry fell due a second ago, the other falls due an
		// hour from now.
		pushes.insertLocalPushData("due", "u", String.valueOf(now - 1000));
		pushes.insertLocalPushData("later", "u", String.valueOf(now + 3600000));

		// A second run must not show the due push again, because it was deleted after the first
		// run showed it.
		new AlarmReceiver().onReceive(app, new Intent());
		new AlarmReceiver().onReceive(app, new Intent());

		assertEquals(1, shadowOf(notifications).size());
		Notification shown = shadowOf(notifications).getNotification(0);
		assertEquals("due", shown.tickerText);
		Intent open = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("u", open.getStringExtra("url"));
		// Column 0 of a row is the message, so the single row left is the later push.
		assertEquals("later", pushes.readDB()[0][0]);
		assertEquals(1, pushes.readDB().length);

		// A newly due push reuses notification id 0 and carries its own url, u2.
		pushes.insertLocalPushData("due again", "u2", String.valueOf(now - 1000));
		new AlarmReceiver().onReceive(app, new Intent());
		assertEquals("u2", shadowOf(shadowOf(notifications).getNotification(0).contentIntent).getSavedIntent().getStringExtra("url"));
	}

	@Test
	public void nothingIsShownWhileTheMainScreenIsOnTopButABattleDoesNotHoldItBack() {
		LocalPushDBHelper pushes = new LocalPushDBHelper(app);
		onTop(MainWebViewActivity.class);
		// Time "0" is always due. With the main screen on top nothing is shown, yet the entry is
		// still removed, so readDB returns null.
		pushes.insertLocalPushData("quiet", "u", "0");
		new AlarmReceiver().onReceive(app, new Intent());
		assertEquals(0, shadowOf(notifications).size());
		assertNull(pushes.readDB());

		onTop(QuestBattleActivity.class);
		pushes.insertLocalPushData("shown", "u", "0");
		new AlarmReceiver().onReceive(app, new Intent());
		assertEquals("shown", shadowOf(notifications).getNotification(0).tickerText);
	}

	/** Sends a broadcast as the system does, and lets the receivers that the manifest declares take it. */
	private void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		// Idling the main looper lets the queued receivers run before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void ringer(int mode) {
		broadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION).putExtra(AudioManager.EXTRA_RINGER_MODE, mode));
	}

	@Test
	public void vibrateMutesMusicOnlyWhileSilentModeIsEnabled() {
		// Silent mode is on without any stored setting, so vibrate mutes music and normal unmutes
		// it. Storing enable_sm as false stops vibrate from muting.
		ringer(AudioManager.RINGER_MODE_VIBRATE);
		assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
		ringer(AudioManager.RINGER_MODE_NORMAL);
		assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));

		app.getSharedPreferences("pref", 0).edit().putBoolean("enable_sm", false).commit();
		ringer(AudioManager.RINGER_MODE_VIBRATE);
		assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void theSetterStoresTheSettingGivenAndAppliesIt() {
		// Setting silent mode while the ringer is already on vibrate mutes music at once, and
		// setting it twice to true keeps it enabled.
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		SilentModeBroadcastReceiver.setSilentModeEnable(app, true);
		assertTrue(SilentModeBroadcastReceiver.getSilentModeEnable(app));
		assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
		SilentModeBroadcastReceiver.setSilentModeEnable(app, true);
		assertTrue(SilentModeBroadcastReceiver.getSilentModeEnable(app));

		SilentModeBroadcastReceiver.setSilentModeEnable(app, false);
		assertFalse(SilentModeBroadcastReceiver.getSilentModeEnable(app));
		assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void aPushMessageEndsAsANotificationThatOpensTheSplash() {
		// The category must be the app's package name for the manifest's receiver to take the
		// message, and that receiver hands the intent to GCMIntentService.
		broadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.putExtra("message", "event starts"));
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildIntentService(GCMIntentService.class, started).create().handleIntent();

		Notification shown = shadowOf(notifications).getNotification(0);
		// The ticker is a fixed first line, a newline, and the message text.
		assertEquals("AvatarDrive\nevent starts", shown.tickerText);
		assertEquals(SplashActivity.class.getName(),
				shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void theInstallReferrerReachesPartyTrack() {
		broadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=friend"));
		// The referrer string is stored unchanged under "referrer" in the "partytrack"
		// preferences.
		assertEquals("utm_source=friend", app.getSharedPreferences("partytrack", 0).getString("referrer", null));
	}
}
