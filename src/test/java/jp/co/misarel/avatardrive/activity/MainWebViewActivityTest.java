/*
 * Exercises MainWebViewActivity in Robolectric: the key and user agent built from the stored
 * device id, the JavaScript bridge registered as "HttpJScript", battle links that start
 * QuestBattleActivity and bring a result URL back, BGM control from the page, hunt-end timers that
 * become notifications, back-key handling and the silent-mode menu item. web and bridge look up
 * the activity's WebView and the object its shadow holds under that bridge name. setUp clears the
 * unique id on the shared UInfoSingleton instance, so state left by an earlier test does not carry
 * over.
 */
package jp.co.misarel.avatardrive.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebView;

import gameserver.GameServer;

import jp.co.brisarex.android.libs.CryptUtils;
import jp.co.misarel.avatardrive.R;
import jp.co.misarel.avatardrive.lib.BGMPlayer;
import jp.co.misarel.avatardrive.lib.HttpJScript;
import jp.co.misarel.avatardrive.lib.LocalPushDBHelper;
import jp.co.misarel.avatardrive.lib.UInfoSingleton;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainWebViewActivityTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();
	private String topUrl;

	@Before
	public void setUp() {
		AppRunner.setUpHost();
		topUrl = app.getString(R.string.top_url);
		// UInfoSingleton is reached through getInstance and lives for the whole process, so
		// without this reset one test's id would leak into the next.
		UInfoSingleton.getInstance().setUniqueId("");
	}

	private static WebView web(Activity main) {
		return (WebView) main.findViewById(R.id.web);
	}

	private static HttpJScript bridge(Activity main) {
		return (HttpJScript) shadowOf(web(main)).getJavascriptInterface("HttpJScript");
	}

	@Test
	public void theMainScreenOpensTopUrlWithTheKeyAndTheBridge() {
		// The authentication key is "uuid=", the crypted stored id, then ";", so "device-1,1.0.0"
		// becomes "uuid=" + crypt("device-1,1.0.0") + ";".
		app.getSharedPreferences("Pref" + app.getString(R.string.app_name), Context.MODE_PRIVATE).edit()
				.putString("uuid", "device-1,1.0.0").commit();
		MainWebViewActivity.setAuthenticationKey(app);
		assertEquals("uuid=" + CryptUtils.crypt("device-1,1.0.0") + ";", UInfoSingleton.getInstance().getAuthenticationKey());

		// The extra set to true makes the movie open the main screen when it ends, and the test
		// fires the completion listener directly instead of playing the video.
		Activity movie = Robolectric.buildActivity(MovieViewActivity.class,
				new Intent().putExtra("StartMeinWebViewFlag", true)).setup().get();
		shadowOf((android.widget.VideoView) movie.findViewById(R.id.video)).getOnCompletionListener().onCompletion(null);
		Intent next = shadowOf(movie).getNextStartedActivity();
		Activity main = Robolectric.buildActivity(MainWebViewActivity.class, next).setup().get();

		assertEquals(topUrl, shadowOf(web(main)).getLastLoadedUrl());
		// The user agent is the fixed prefix with the version, followed by the same key string
		// built above.
		assertEquals("AvatarDrive Android/1.0.0;uuid=" + CryptUtils.crypt("device-1,1.0.0") + ";",
				web(main).getSettings().getUserAgentString());
		assertTrue(web(main).getSettings().getJavaScriptEnabled());
		assertNotNull(bridge(main));
	}

	@Test
	public void aBattleLinkStartsTheBattleWithItsJsonAndTheResultComesBack() throws Exception {
		// The 6 handed to the server comes back as g_memory "6" in the battle JSON and as
		// mNowGmemory.
		GameServer server = AppRunner.startServer(temp.getRoot(), 6);
		try {
			Activity main = Robolectric.buildActivity(MainWebViewActivity.class).setup().get();
			// An ordinary page is left to the WebView, while a quest/battle link is taken over.
			// The battle screen starts asynchronously, hence the waitFor.
			assertFalse(shadowOf(web(main)).getWebViewClient().shouldOverrideUrlLoading(web(main), topUrl + "mypage"));
			assertTrue(shadowOf(web(main)).getWebViewClient().shouldOverrideUrlLoading(web(main), topUrl + "quest/battle?quest_id=3"));

			AppRunner.waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
			ShadowActivity.IntentForResult battle = shadowOf(main).getNextStartedActivityForResult();
			assertEquals(QuestBattleActivity.class.getName(), battle.intent.getComponent().getClassName());
			String json = battle.intent.getStringExtra("In_JSON");
			// The link's query string is passed on whole as the quest value, here "quest_id=3".
			assertTrue(json, json.contains("\"quest\":\"quest_id=3\"") && json.contains("\"g_memory\":\"6\""));

			QuestBattleActivity quest = Robolectric.buildActivity(QuestBattleActivity.class, battle.intent).setup().get();
			assertEquals(6, QuestBattleActivity.mNowGmemory);
			// "[domain]" is replaced by the top URL, and the main screen loads the result with
			// "&k=" appended.
			quest.setResultUrl("[domain]/battleResult?rank=S");
			quest.activityfinish();
			shadowOf(main).receiveResult(battle.intent, Activity.RESULT_OK, shadowOf(quest).getResultIntent());

			assertTrue(shadowOf(web(main)).getLastLoadedUrl().startsWith(topUrl + "battleResult?rank=S&k="));
		} finally {
			server.stop();
		}
	}

	@Test
	public void thePagesBgmCallsDriveTheMenuMusic() {
		ActivityController<MainWebViewActivity> controller = Robolectric.buildActivity(MainWebViewActivity.class).setup();
		// mBGMPlayer is private, so it is read by reflection.
		BGMPlayer music = ReflectionHelpers.getField(controller.get(), "mBGMPlayer");
		assertEquals(BGMPlayer.BGMNUMBER_MAIN, music.NowBGMNumber);
		controller.pause();
		assertTrue(music.StopFlag);
		controller.resume();
		assertFalse(music.StopFlag);

		HttpJScript page = bridge(controller.get());
		// The page passes strings: "1000" becomes the menu BGM number, "60" becomes volume 0.6,
		// and "0" for on/off stores mute as true.
		page.setDefaultBGM("1000");
		page.setBGMVolume("60");
		page.OnOffChangeBGM("0");
		SharedPreferences pref = app.getSharedPreferences("pref", Context.MODE_PRIVATE);
		assertEquals(1000, pref.getInt("menuBgmNumber", 0));
		assertEquals(1000, music.NowBGMNumber);
		assertEquals(0.6f, pref.getFloat("bgmVolume", 0), 0.0001f);
		assertTrue(pref.getBoolean("bgmMute", false));
		page.stopBGM();
		assertTrue(music.StopFlag);
	}

	@Test
	public void aHuntEndTimerEndsAsANotificationOnceDue() {
		Activity main = Robolectric.buildActivity(MainWebViewActivity.class).setup().get();
		// The timer takes epoch seconds but is stored in milliseconds: nowSeconds + 3600 is queued
		// as (nowSeconds + 3600) * 1000.
		long nowSeconds = System.currentTimeMillis() / 1000;
		bridge(main).setHuntEndPushTimer(String.valueOf(nowSeconds + 3600), "later");
		bridge(main).setHuntEndPushTimer(String.valueOf(nowSeconds - 1), "hunt over");

		String[][] queued = new LocalPushDBHelper(app).readDB();
		assertEquals(2, queued.length);
		assertEquals(String.valueOf((nowSeconds + 3600) * 1000), queued[0][2]);

		// The receiver shows the entry already due and removes it from the queue, while the entry
		// an hour ahead stays.
		new AlarmReceiver().onReceive(app, new Intent());

		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(notifications).getNotification(0);
		assertEquals("hunt over", shown.tickerText);
		String[][] left = new LocalPushDBHelper(app).readDB();
		assertEquals(1, left.length);
		assertEquals("later", left[0][0]);
	}

	@Test
	public void backGoesBackInThePageThenEndsTheApp() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Activity main = Robolectric.buildActivity(MainWebViewActivity.class).setup().get();
		// Two history entries let the first back press step back to topUrl; with no history left,
		// the second press finishes the StartActivity built first.
		shadowOf(web(main)).pushEntryToHistory(topUrl);
		shadowOf(web(main)).pushEntryToHistory(topUrl + "mypage");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

		main.dispatchKeyEvent(back);
		assertEquals(topUrl, web(main).getUrl());
		assertFalse(start.isFinishing());

		main.dispatchKeyEvent(back);
		assertTrue(start.isFinishing());
	}

	@Test
	public void aScreenRestoredInANewProcessSendsTheSavedKey() {
		app.getSharedPreferences("Pref" + app.getString(R.string.app_name), Context.MODE_PRIVATE).edit()
				.putString("uuid", "device-2,1.0.0").commit();
		// The key is cleared first, so the user agent can only come from the stored id when the
		// screen is rebuilt from a saved Bundle.
		UInfoSingleton.getInstance().setAuthenticationKey("");

		Activity main = Robolectric.buildActivity(MainWebViewActivity.class).setup(new Bundle()).get();

		assertEquals("AvatarDrive Android/1.0.0;uuid=" + CryptUtils.crypt("device-2,1.0.0") + ";",
				web(main).getSettings().getUserAgentString());
	}

	@Test
	public void theMenuItemFlipsSilentModeAndSaysTheNewState() {
		Activity main = Robolectric.buildActivity(MainWebViewActivity.class).setup().get();
		main.openOptionsMenu();
		// Silent mode starts enabled, so the first selection switches it off with the off toast
		// and the second switches it back on.
		MenuItem silent = shadowOf(main).getOptionsMenu().getItem(0);
		assertEquals(app.getString(R.string.option_sirentmode_title), silent.getTitle());

		main.onOptionsItemSelected(silent);
		assertFalse(SilentModeBroadcastReceiver.getSilentModeEnable(app));
		assertEquals(app.getString(R.string.option_sirentmode_off), ShadowToast.getTextOfLatestToast());
		main.onOptionsItemSelected(silent);
		assertTrue(SilentModeBroadcastReceiver.getSilentModeEnable(app));
		assertEquals(app.getString(R.string.option_sirentmode_on), ShadowToast.getTextOfLatestToast());
	}
}
