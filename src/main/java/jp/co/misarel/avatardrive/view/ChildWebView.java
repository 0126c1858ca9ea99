/*
 * A WebView hosted in a QuestBattleActivity that runs page script with DOM storage and a database
 * enabled, and exposes an HttpJScript bridge to it. Navigation passes through CustomWebViewClient.
 * It turns purchase links into a billing call and battle-return links into webview_off on the
 * owning activity, and loads neither. OverrideUrl lets script request a URL under the same
 * interception. An optional load view is shown while a page starts and hidden when it finishes.
 * Most other bridge callbacks have empty bodies.
 */
package jp.co.misarel.avatardrive.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.brisarex.android.activity.AppConstant;
import jp.co.brisarex.android.billing.InAppBillingV3Activity;
import jp.co.misarel.avatardrive.activity.MainWebViewActivity;
import jp.co.misarel.avatardrive.activity.QuestBattleActivity;
import jp.co.misarel.avatardrive.lib.Constant;
import jp.co.misarel.avatardrive.lib.HttpJScript;
import jp.co.misarel.avatardrive.lib.UInfoSingleton;

import org.cocos2dx.lib.Cocos2dxActivity;

public class ChildWebView extends WebView implements HttpJScript.onHttpJScriptInterFace {

	private HttpJScript mHttpJScript;
	private CustomWebViewClient mCustomWv;
	private String mHistoryId = "";
	private String mOldOrderId ="";
	private View mloadview = null;
	private QuestBattleActivity mRef;

	public InAppBillingV3Activity mBillingActivity;

	/**
	 * Grants any page that exceeds its database quota a fixed 5 * 1024 * 1024 = 5,242,880 bytes,
	 * whatever size it estimates.
	 */
	private WebChromeClient mChrome = new WebChromeClient() {
		public void onExceededDatabaseQuota(String url,
				String databaseIdentifier, long currentQuota,
				long estimatedSize, long totalUsedQuota,
				WebStorage.QuotaUpdater quotaUpdater) {
			quotaUpdater.updateQuota(5 * 1024 * 1024);
		}
	};
	Handler mHandler = new Handler();
	public Context mContext;
	/**
	 * Alias of this view, so the Runnable in OverrideUrl can hand the outer WebView to
	 * shouldOverrideUrlLoading.
	 */
	private WebView mWv = this;
	private AppConstant mAppConstant = new Constant();
	/**
	 * The context must be a QuestBattleActivity, or the cast throws. The authentication key is set
	 * before Initialize because Initialize appends it to the user agent string. mBillingActivity
	 * is assigned last but is read only later, from navigation callbacks.
	 */
	public ChildWebView(InAppBillingV3Activity context) {
		super(context);

		mContext = context;
		mRef = (QuestBattleActivity)context;

		if("".equals(UInfoSingleton.getInstance().getUniqueId())){
			MainWebViewActivity.setAuthenticationKey(mRef);
		}

		Initialize();
		MainWebViewActivity.resetUserAgentAD(mRef, this);

		mBillingActivity = context;
	}

	public void setLoadView(View v){
		mloadview = v;
	}

	private void Initialize() {
		mCustomWv = new CustomWebViewClient();
		setWebViewClient(mCustomWv);

		getSettings().setJavaScriptEnabled(true);
		getSettings().setPluginsEnabled(true);
		getSettings().setUserAgentString(UInfoSingleton.getInstance().getUseragent()+UInfoSingleton.getInstance().getAuthenticationKey());
		setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		getSettings().setAppCacheEnabled(true);
		// DOMストレージ(HTML5 localStorage)を有効化する.
		getSettings().setDomStorageEnabled(true);
		// データベースを有効化する.
		getSettings().setDatabaseEnabled(true);
		String databasePath = mContext.getDir("database",
				Context.MODE_PRIVATE).getPath();
		getSettings().setDatabasePath(databasePath);

		setWebChromeClient(mChrome);

		setBackgroundColor(Color.TRANSPARENT);

		// Registered under its simple class name, so page script reaches it as HttpJScript; this
		// view is passed to it as its callback target.
		mHttpJScript = new HttpJScript(mContext,this);
		mHttpJScript.mSEMuted = false;
		addJavascriptInterface(mHttpJScript,
				 HttpJScript.class.getSimpleName());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Back always returns true, so the key is consumed even when there is no history to go back
	 * to; other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean ret = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (canGoBack()) {
				goBack();
			}

			ret = true;

		} else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}
	
	onChildWebViewListener mChildWebViewListener;

	public interface onChildWebViewListener {
		public void onOpen();

		public void onClose();
	}

	public void setOnChildWebViewListener(onChildWebViewListener listener) {
		mChildWebViewListener = listener;
	}
	
	/*
	 * JSのコールバック
	 */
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
	public void btnDisabled() {

	}

	@Override
	public void btnEnabled() {

	}

	@Override
	public void stopBGM() {

	}

	@Override
	public void OnOffChangeBGM(String string) {

	}

	@Override
	public void setDefaultBGM(String string) {

	}

	@Override
	public void setBGMVolume(String string) {

	}

	@Override
	public void setNativeMode() {

	}
	
	@Override
	public void desableLoadingAnime() {

	}

	@Override
	public void btnOnlyEnabled(String name) {

	}

	@Override
	public void setHuntEndPushTimer(String client_word, String encourage_word) {

	}

	@Override
	public void partyTrackTrackingEvent(String event) {

	}

	/**
	 * The work is posted to mHandler, created on the constructing thread, so loadUrl runs there
	 * whichever thread calls this. The URL is loaded only when shouldOverrideUrlLoading returns
	 * false, that is, when it is neither a purchase link nor a battle-return link.
	 */
	@Override
	public void OverrideUrl(final String url) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mCustomWv.shouldOverrideUrlLoading(
						mWv, url) == false) {
					loadUrl(url);
				}
			}
		});
	}

	class CustomWebViewClient extends WebViewClient {
		public CustomWebViewClient() {
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean ret = false;
			// The coin type is everything after the marker, e.g.
			// "…/coinPurchase/AddCoinAndroid?cointype=3" gives "3", with any trailing parameters
			// kept. The load is blocked even when checkTheSurvival skips the billing call or the
			// call throws and is only logged.
			if (url.indexOf("coinPurchase/AddCoinAndroid?cointype=")!= -1 ) {
				ret = true;
				try {
					if(!((Cocos2dxActivity) mBillingActivity).checkTheSurvival()){
						String gems = url.substring(url.indexOf("coinPurchase/AddCoinAndroid?cointype="));
						gems = gems.replace("coinPurchase/AddCoinAndroid?cointype=", "");
						mBillingActivity.ConnectionConfirm(gems, "", "", "", "", "");
					}
	            } catch (Exception e) {
		             e.printStackTrace();
	            }
			}
			// Checked independently of the purchase marker; a battle-return URL hides the view
			// through the activity and is not loaded.
			if (url.indexOf("/return/battle")!= -1 ) {
				mRef.webview_off();
				ret = true;
			}
			return ret;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (mloadview != null){
				mloadview.setVisibility(View.VISIBLE);
			}

			// Repeats the battle-return check for loads that never pass through
			// shouldOverrideUrlLoading, such as direct loadUrl calls.
			if (url.indexOf("/return/battle")!= -1 ) {
				mRef.webview_off();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (mloadview != null){
				mloadview.setVisibility(View.GONE);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
		}
	}
}
