/*
 * The main screen: a WebView on top_url with JavaScript on and the HttpJScript bridge added under
 * its simple class name, as ChildWebView has it. The bridge's BGM calls drive a BGMPlayer, which
 * plays its saved menu track while the screen is in front; setHuntEndPushTimer queues a local push
 * that AlarmReceiver fires once due. A page link to top_url + "quest/battle" is not shown: its body
 * is fetched off the UI thread and handed to QuestBattleActivity as In_JSON, and the RESULT_URL that
 * the battle returns is loaded here. Back goes back in the web view, else ends the app; the options
 * menu flips the silent-mode setting. The static helpers set the authentication key and user agent
 * that every request and WebView of the app sends.
 */
package jp.co.misarel.avatardrive.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import jp.co.brisarex.android.libs.CryptUtils;
import jp.co.misarel.avatardrive.R;
import jp.co.misarel.avatardrive.lib.BGMPlayer;
import jp.co.misarel.avatardrive.lib.HttpJScript;
import jp.co.misarel.avatardrive.lib.LocalPushDBHelper;
import jp.co.misarel.avatardrive.lib.UInfoSingleton;

public class MainWebViewActivity extends Activity implements HttpJScript.onHttpJScriptInterFace {

	/** クエストバトルのRequestCode */
	private static final int QUEST_BATTLE_REQUEST_CODE = 100;
	private static final String QUEST_BATTLE_PATH = "quest/battle";

	private WebView mWebView;
	private MainWebViewClient mWebViewClient;
	private HttpJScript mHttpJScript;
	private BGMPlayer mBGMPlayer;
	Handler mHandler = new Handler();

	/**
	 * Makes sure UInfoSingleton holds the device id that SplashActivity keeps in the "Pref"+app
	 * name preferences, then sets the authentication key "uuid=<hash of the device id>;".
	 */
	public static void setAuthenticationKey(Context context) {
		UInfoSingleton info = UInfoSingleton.getInstance();
		if ("".equals(info.getUniqueId())) {
			SharedPreferences pref = context.getSharedPreferences("Pref" + context.getString(R.string.app_name), Context.MODE_PRIVATE);
			info.setUniqueId(pref.getString("uuid", ""));
		}
		info.setAuthenticationKey("uuid=" + CryptUtils.crypt(info.getUniqueId()) + ";");
	}

	/**
	 * Sets the user agent, R.string.user_agent followed by the app version, and gives a WebView
	 * that user agent followed by the authentication key.
	 */
	public static void resetUserAgentAD(Context context, WebView webView) {
		UInfoSingleton info = UInfoSingleton.getInstance();
		try {
			info.setAppVersion(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		info.setUseragent(context.getString(R.string.user_agent) + info.getAppVersion() + ";");
		if (webView != null) {
			webView.getSettings().setUserAgentString(info.getUseragent() + info.getAuthenticationKey());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		mWebView = (WebView) findViewById(R.id.web);
		mWebViewClient = new MainWebViewClient();
		mWebView.setWebViewClient(mWebViewClient);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mHttpJScript = new HttpJScript(this, this);
		mWebView.addJavascriptInterface(mHttpJScript, HttpJScript.class.getSimpleName());
		// A screen restored in a new process has no device id yet, as in ChildWebView.
		if ("".equals(UInfoSingleton.getInstance().getUniqueId())) {
			setAuthenticationKey(this);
		}
		resetUserAgentAD(this, mWebView);

		mBGMPlayer = new BGMPlayer(this);

		mWebView.loadUrl(getString(R.string.top_url));
	}

	@Override
	protected void onResume() {
		super.onResume();
		mBGMPlayer.BGMStart(mBGMPlayer.DefaultBGMNumber);
		mHttpJScript.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mBGMPlayer.BGMStop();
		mHttpJScript.onPause();
	}

	@Override
	protected void onDestroy() {
		mBGMPlayer.Destroy();
		mHttpJScript.release();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			StartActivity.endApplication();
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(R.string.option_sirentmode_title);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		SilentModeBroadcastReceiver.setSilentModeEnable(this, !SilentModeBroadcastReceiver.getSilentModeEnable(this));
		boolean on = SilentModeBroadcastReceiver.getSilentModeEnable(this);
		Toast.makeText(this, on ? R.string.option_sirentmode_on : R.string.option_sirentmode_off, Toast.LENGTH_SHORT).show();
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == QUEST_BATTLE_REQUEST_CODE && resultCode == RESULT_OK) {
			mWebView.loadUrl(data.getStringExtra("RESULT_URL"));
		}
	}

	/**
	 * Fetches the battle's JSON off the UI thread, then starts the battle with it.
	 */
	public class QuestBattleStartTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			return QuestBattleActivity.getHttpResponse(MainWebViewActivity.this, params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			Intent intent = new Intent(MainWebViewActivity.this, QuestBattleActivity.class);
			intent.putExtra("In_JSON", result);
			startActivityForResult(intent, QUEST_BATTLE_REQUEST_CODE);
		}
	}

	class MainWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith(getString(R.string.top_url) + QUEST_BATTLE_PATH)) {
				new QuestBattleStartTask().execute(url);
				return true;
			}
			return false;
		}
	}

	/*
	 * JSのコールバック
	 */
	@Override
	public void stopBGM() {
		mBGMPlayer.BGMStop();
	}

	@Override
	public void OnOffChangeBGM(String mute) {
		mBGMPlayer.MusicMuteble(mute.equals("0"));
	}

	@Override
	public void setDefaultBGM(String number) {
		mBGMPlayer.setDefaultBGMNumber(number);
		mBGMPlayer.BGMStart(mBGMPlayer.DefaultBGMNumber);
	}

	@Override
	public void setBGMVolume(String vol) {
		// "60" becomes 0.6, as HttpJScript.setSEVolume reads it.
		mBGMPlayer.setBGMVolume(Float.parseFloat(vol) / 100);
	}

	/**
	 * endTime is the hunt's end in seconds since the epoch; the push is queued with its due time in
	 * milliseconds, the form AlarmReceiver reads.
	 */
	@Override
	public void setHuntEndPushTimer(String endTime, String strMessage) {
		long dueMillis = Long.parseLong(endTime) * 1000;
		new LocalPushDBHelper(this).insertLocalPushData(strMessage, getString(R.string.top_url), String.valueOf(dueMillis));
	}

	@Override
	public void OverrideUrl(final String url) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mWebViewClient.shouldOverrideUrlLoading(mWebView, url) == false) {
					mWebView.loadUrl(url);
				}
			}
		});
	}

	@Override
	public void NativeParamGet() {

	}

	@Override
	public void nativeInfoEnabled() {

	}

	@Override
	public void nativeInfoDisabled() {

	}

	@Override
	public void btnQuestOnlyEnabled() {

	}

	@Override
	public void btnGatyaOnlyEnabled() {

	}

	@Override
	public void btnEnabled() {

	}

	@Override
	public void btnDisabled() {

	}

	@Override
	public void setNativeMode() {

	}

	@Override
	public void desableLoadingAnime() {

	}

	@Override
	public void btnOnlyEnabled(String str) {

	}

	@Override
	public void partyTrackTrackingEvent(String eventName) {

	}
}
