/*
 * Drives QuestBattleActivity with In_JSON payloads and checks what reaches the game engine through
 * Cocos2dxRenderer.calls, which maps each native call name to the argument arrays of its calls.
 * Other tests cover the loading overlay, ending with and without network, the result URL and its
 * log upload, the battle log file, g_memory spends that are stored on failure and resent later,
 * and the in-battle WebView. Any test that starts a server stores it in the field, and tearDown
 * stops it only when one was started.
 */
package jp.co.misarel.avatardrive.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import gameserver.GameServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import jp.co.brisarex.android.libs.CryptUtils;
import jp.co.misarel.avatardrive.R;
import jp.co.misarel.avatardrive.lib.FailedItemDBHelper;

import org.cocos2dx.lib.Cocos2dxRenderer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuestBattleActivityTest {

	/**
	 * PAYLOAD fills each section the battle reads; its second friend has card_id "-1", and
	 * log_flag "1" asks for the result log upload.
	 */
	private static final String PAYLOAD = "{\"game_mode\":\"3\",\"g_memory\":\"7\",\"chk_key\":\"ck\",\"log_flag\":\"1\","
			+ "\"m_friend_party\":[{\"card_id\":\"1001\",\"attr\":\"2\",\"hp\":\"300\",\"ap\":\"40\",\"type\":\"1\","
			+ "\"m_skill\":[{\"id\":\"15\",\"name\":\"n\",\"about\":\"a\",\"type\":\"1\"}],"
			+ "\"m_skill_detail\":[{\"skill_id\":\"15\",\"timing\":\"1\",\"target\":\"2\",\"target_attr\":\"0\",\"effect\":\"4\",\"value\":\"5\",\"time_value\":\"6\"}]},"
			+ "{\"card_id\":\"-1\"}],"
			+ "\"m_enemy_party_group\":[{\"id\":\"9\",\"enemy_party_id\":[\"1\",\"2\"]}],"
			+ "\"m_game_stage\":[{\"id\":\"1\"}],\"m_game_config\":[{\"key\":\"v\"}],\"t_enemy_on_stage\":[{\"id\":\"4\"}],"
			+ "\"m_enemy_party\":[{\"id\":\"5\"}],"
			+ "\"m_bullet\":[{\"enemy_party_id\":\"1\",\"shoot_time\":\"2\",\"shoot_pos_x\":\"3\",\"attr\":\"4\",\"enemy_id\":\"5\",\"side\":\"6\",\"arg1\":\"7\",\"arg2\":\"8\",\"arg3\":\"9\"}],"
			+ "\"m_enemy_move\":[{\"id\":\"11\",\"rank\":\"2\",\"arg\":[\"a\",\"b\"]}],"
			+ "\"m_raid_states\":{\"guild_id\":\"g\",\"enemy_id\":\"e\",\"start_hp\":\"99\"}}";

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private GameServer server;

	@Before
	public void setUp() {
		AppRunner.setUpHost();
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
	}

	private QuestBattleActivity battle(String json) {
		return Robolectric.buildActivity(QuestBattleActivity.class, new Intent().putExtra("In_JSON", json)).setup().get();
	}

	/**
	 * Returns the argument array of the most recent call of that name, or null when the call never
	 * happened.
	 */
	private static Object[] last(String call) {
		List<Object[]> calls = Cocos2dxRenderer.calls.get(call);
		return calls == null ? null : calls.get(calls.size() - 1);
	}

	private static String top(Context context) {
		return context.getString(R.string.top_url);
	}

	@Test
	public void thePayloadReachesTheEngine() {
		battle(PAYLOAD);

		// The JSON carries numbers as strings, and the engine is expected to receive them as ints:
		// "3" becomes 3 and "7" becomes 7.
		assertEquals(3, last("GDSetGameMode")[0]);
		assertEquals(7, last("nativeSetGMemory")[0]);
		assertEquals(7, QuestBattleActivity.mNowGmemory);
		assertEquals("ck", last("nativeSetChkKey")[0]);
		List<Object[]> party = Cocos2dxRenderer.calls.get("nativeAddMFriendParty");
		// The first four values and type come from the card, while the remaining entries are not
		// in the payload, so this array fixes what the activity fills in for them.
		assertArrayEquals(new String[] { "1001", "2", "300", "40", "0", "1", "0", "0", "-1", "-1", "[]", "-1" }, (String[]) party.get(0)[0]);
		assertEquals("-1", ((String[]) party.get(1)[0])[0]);
		assertArrayEquals(new String[] { "0", "15", "n", "a", "1", "0" }, (String[]) last("nativeAddMSkill")[0]);
		assertArrayEquals(new String[] { "15", "1", "2", "0", "4", "5", "0", "6" }, (String[]) last("nativeAddMSkillDetail")[0]);
		// Index 2 of the group call holds the enemy_party_id list as a String array.
		assertArrayEquals(new String[] { "1", "2" }, (String[]) last("nativeAddMEnemyPartyGroup")[2]);
		assertTrue(((String) last("nativeAddMGameStage")[0]).contains("\"id\":\"1\""));
		assertTrue(((String) last("nativeAddMGameConfig")[0]).contains("\"key\":\"v\""));
		assertTrue(((String) last("nativeAddMEnemy")[0]).contains("\"id\":\"4\""));
		assertTrue(((String) last("nativeAddMEnemyParty")[0]).contains("\"id\":\"5\""));
		assertArrayEquals(new String[] { "1", "2", "3", "1", "4", "5", "6", "7", "8", "9" }, (String[]) last("nativeAddMBullet")[0]);
		assertArrayEquals(new String[] { "a", "b" }, (String[]) last("nativeAddMEnemyMove")[2]);
		assertArrayEquals(new String[] { "g", "e", "99" }, (String[]) last("nativeAddMRaidStates")[0]);
	}

	@Test
	public void missingExtrasTakeTheirDefaultsAndGivenOnesArePassedOn() {
		// With an empty payload and no extras, each setting takes the default asserted here, for
		// example chain combo max 10 and stage -9999.
		battle("{}");
		assertEquals(10, last("nativeSetChainComboMax")[0]);
		assertEquals(2.0f, last("nativeSetEnemySpeed")[0]);
		assertEquals(40, last("nativeSetTapSize")[0]);
		assertEquals(-9999, last("nativeSetStage")[0]);
		assertEquals(2, last("nativeSetGameType")[0]);
		assertEquals(-1f, last("nativeSetBGMVolume")[0]);
		assertEquals(true, last("nativeSetButtonAttackEnable")[0]);
		assertEquals("-1", last("nativeSetChkKey")[0]);

		// The extras are strings parsed into the engine's types: "5" becomes 5 and "0.4" becomes
		// 0.4f.
		Robolectric.buildActivity(QuestBattleActivity.class, new Intent().putExtra("In_JSON", "{}")
				.putExtra("In_ChainCount", "5").putExtra("In_Stage", "12").putExtra("In_BGMVolume", "0.4")).setup();
		assertEquals(5, last("nativeSetChainComboMax")[0]);
		assertEquals(12, last("nativeSetStage")[0]);
		assertEquals(0.4f, last("nativeSetBGMVolume")[0]);
	}

	@Test
	public void loadingViewEndHidesTheOverlay() {
		QuestBattleActivity quest = battle("{}");
		// The overlay is the parent view of the progress indicator.
		View overlay = (View) quest.findViewById(R.id.main_loadview_prog).getParent();
		assertEquals(View.VISIBLE, overlay.getVisibility());

		quest.LoadingViewEnd();
		// The hiding is posted to the main looper, so the looper is idled before the visibility is
		// checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();

		assertEquals(View.INVISIBLE, overlay.getVisibility());
		assertEquals(false, last("nativeSetEnableLoadingView")[0]);
	}

	@Test
	public void endActivityWithNoNetworkShowsTheDialogAndLetsTouchesThrough() {
		QuestBattleActivity quest = battle("{}");
		MotionEvent touch = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0);
		// A touch is accepted while the battle runs normally.
		assertTrue(quest.dispatchTouchEvent(touch));

		quest.endActivity();
		assertNotNull(last("nativeEnd"));

		ConnectivityManager cm = (ConnectivityManager) quest.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		// The test relies on setNull clearing the recorded calls, so a null nativeEnd afterwards
		// shows the second endActivity never reached the engine.
		Cocos2dxRenderer.setNull();
		quest.endActivity();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(quest.getString(R.string.msg_battle_network_err), shadowOf(dialog).getMessage());
		assertNull(last("nativeEnd"));
		// While the network-error dialog is up, touches are no longer accepted.
		assertFalse(quest.dispatchTouchEvent(touch));
	}

	@Test
	public void theResultUrlGetsTheDomainAndItsHashAndTheLogGoesOutOnlyWhenAsked() throws Exception {
		server = AppRunner.startServer(temp.getRoot(), 0);
		QuestBattleActivity quest = battle(PAYLOAD);
		quest.setResultUrl("[domain]/battleResult?score=10");
		quest.activityfinish();

		// k is the crypt of the query plus ",YOUR_HASH_SALT"; for score=10 the result becomes top
		// + "battleResult?score=10&k=" + k.
		String k = CryptUtils.crypt("score=10,YOUR_HASH_SALT");
		Intent result = shadowOf(quest).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(quest).getResultCode());
		assertEquals(top(quest) + "battleResult?score=10&k=" + k, result.getStringExtra("RESULT_URL"));
		assertEquals("battleResult", result.getStringExtra("SUB_FORM_TEXT"));
		AppRunner.waitFor(() -> server.logs.size() == 1);
		// The uploaded log line is the query with k, then ",avatardrive", then the crypt of all of
		// that, joined by a comma.
		String sent = "score=10&k=" + k + ",avatardrive";
		assertEquals(sent + "," + CryptUtils.crypt(sent), server.logs.get(0));

		QuestBattleActivity unlogged = battle("{\"log_flag\":\"0\"}");
		unlogged.setResultUrl("[domain]/battleResult");
		unlogged.activityfinish();
		assertEquals(top(quest) + "battleResult", shadowOf(unlogged).getResultIntent().getStringExtra("RESULT_URL"));
		// Waiting until the screen is finishing gives any upload time to happen, so the unchanged
		// count shows that log_flag "0" sent nothing.
		AppRunner.waitFor(() -> unlogged.isFinishing());
		assertEquals(1, server.logs.size());
	}

	@Test
	public void battleLogAppendWritesDatedLines() throws Exception {
		QuestBattleActivity quest = battle("{}");
		File log = new File(temp.getRoot(), "logs/battle.log");
		// The log file is redirected into the temporary folder; its logs directory does not exist
		// yet, so the append has to create it.
		quest.mBattleLogFile = log;

		quest.battleLogAppend("hit");
		quest.battleLogAppend("free [mem]");

		List<String> lines = Files.readAllLines(log.toPath());
		assertTrue(lines.get(0), lines.get(0).matches("\\[\\d{4}/\\d{1,2}/\\d{1,2} \\d{1,2}:\\d{1,2}:\\d{1,2}\\]hit"));
		// "[mem]" in a message is replaced by "availMem", the available memory number and "[KB]".
		assertTrue(lines.get(1), lines.get(1).matches("\\[.*\\]free availMem \\d+\\[KB\\]"));
	}

	@Test
	public void aSpendSetsTheCountAndAFailedOneIsResentFirstByTheNextWebViewLoad() throws Exception {
		QuestBattleActivity quest = battle("{}");
		FailedItemDBHelper failed = new FailedItemDBHelper(quest);
		// With no server running, the spend fails and is stored as one failed row.
		quest.useGmemory("world_no=1&stage_no=2&area_category=3&g_memory=8");
		AppRunner.waitFor(() -> storedSpends(failed) == 1);

		server = AppRunner.startServer(temp.getRoot(), 50);
		quest.useGmemory("g_memory=8");
		// The server starts with 50, so spending 8 leaves 42.
		AppRunner.waitFor(() -> QuestBattleActivity.mNowGmemory == 42);

		// Loading a page first resends the stored spend: 42 - 8 = 34, the failed table empties,
		// and the URL gets have_g_memory=34.
		quest.webview_load("[domain]shop");
		AppRunner.waitFor(() -> quest.childwebview.getVisibility() == View.VISIBLE);
		assertEquals(0, storedSpends(failed));
		assertEquals(34, QuestBattleActivity.mNowGmemory);
		assertEquals(top(quest) + "shop?have_g_memory=34", shadowOf(quest.childwebview).getLastLoadedUrl());

		// A spend of 99 against the 34 left ends up stored as a failed row again.
		quest.useGmemory("g_memory=99");
		AppRunner.waitFor(() -> storedSpends(failed) == 1);
	}

	/**
	 * readDB returns null for an empty table, which counts as 0. The database is closed in finally
	 * so each poll of waitFor releases it.
	 */
	private static int storedSpends(FailedItemDBHelper helper) {
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			String[] rows = helper.readDB(db);
			return rows == null ? 0 : rows.length;
		} catch (Exception e) {
			throw new AssertionError(e);
		} finally {
			db.close();
		}
	}

	@Test
	public void closingWithNoCountShowsTheRetryDialogAndRetrySyncsAgain() throws Exception {
		QuestBattleActivity quest = battle("{}");
		// Closing before any count is known shows the sync3 dialog. The server starts only
		// afterwards, so the retry button's sync is the one that reads 5.
		quest.webview_off();
		AppRunner.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().equals(quest.getString(R.string.gmemory_sync3)));

		server = AppRunner.startServer(temp.getRoot(), 5);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRunner.waitFor(() -> last("nativeReturnContinue") != null);
		assertEquals(View.GONE, quest.childwebview.getVisibility());
		assertEquals(5, QuestBattleActivity.mNowGmemory);
	}

	@Test
	public void theInBattleWebViewClosesOnReturnBattleLoadsOtherPagesAndBuysThroughGooglePlay() throws Exception {
		server = AppRunner.startServer(temp.getRoot(), 5);
		QuestBattleActivity quest = battle("{}");
		android.webkit.WebViewClient client = shadowOf(quest.childwebview).getWebViewClient();

		// A return/battle link is intercepted; it hides the WebView and resumes the engine, which
		// the waitFor detects as nativeReturnContinue.
		assertTrue(client.shouldOverrideUrlLoading(quest.childwebview, top(quest) + "return/battle"));
		AppRunner.waitFor(() -> last("nativeReturnContinue") != null);

		// OverrideUrl loads the page through the main looper, hence the idle before the check.
		quest.childwebview.OverrideUrl(top(quest) + "mypage");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(top(quest) + "mypage", shadowOf(quest.childwebview).getLastLoadedUrl());

		// A coin purchase link is intercepted, and under Robolectric the purchase is expected to
		// end in the billing-cancel toast.
		assertTrue(client.shouldOverrideUrlLoading(quest.childwebview, top(quest) + "coinPurchase/AddCoinAndroid?cointype=3"));
		assertEquals(quest.getString(R.string.msg_billing_cancel), ShadowToast.getTextOfLatestToast());
	}
}
