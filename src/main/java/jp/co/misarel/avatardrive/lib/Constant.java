/*
 * Holds the app's shared constants: string result codes compared against server replies, request
 * codes for activities started from the WebView, purchase request paths and the payment outcome
 * codes. It also implements AppConstant, handing back resource IDs through getters. Only the
 * seqlet keys and the user agent getters return real resource IDs. The URL, cookie, app name and
 * icon getters return 0, and getAddrPartsId returns null, so a caller going through AppConstant
 * gets no resource from them.
 */
package jp.co.misarel.avatardrive.lib;

import java.util.List;

import jp.co.brisarex.android.activity.AppConstant;
import jp.co.misarel.avatardrive.R;

public class Constant implements AppConstant {
	/**
	 * These fields hold R.string resource IDs, not the strings themselves; a caller resolves them
	 * through a Context.
	 */
	private static int SEQLET_KEY1 = R.string.seqlet_key1;
	private static int SEQLET_KEY2 = R.string.seqlet_key2;
	// User Agent
	private static int USER_AGENT = R.string.user_agent;
	//ブランク定数	
	public static final String BLANK = "";
	//端末IDの長さ
	public static final int UUID_LENGTH = 36;
	//ゲストログインは可能
	public static final String LOGIN_IS_SUCCESSFUL="0";
	//ゲストログインユーザ・パスワードが存在しない 
	public static final String ID_PASS_NOT_EXIST="1";
	//ユーザー存在しない
	public static final String UUID_NOT_EXIST="1";
	//ユーザーに存在します
	public static final String UUID_EXISTS="0";
	//選択可能なコード           
	public static final String SELECTION_FORCES_SUCCESSFUL="0";
	//登録状態失敗          
	public static final String SELECTION_FORCES_FAILURE="1";
	//選択勢力内部コード
	public static final String EAST_ARMY="0";  
	//選択勢力内部コード
	public static final String WEST_ARMY="1";  
	//選択不可能ニックネーム          
	public static final String UNUSABLE_NICKNAME="2";  
	//Twitterのurl     
	public static final String TWITTER_URL = "https://twitter.com/";   
	//勢力未選択                    
	public static final String UNSELECTED_FORCES="2";  
	//NETWORK異常                      
	public static final String NETWORK_ERR ="ERR001"; 
	
	/**
	 * Like the other result pairs here, "0" means success and "1" means failure, so a reply is
	 * read against the constant for the call that produced it.
	 */
	public static final String POINT_GRANT_SUCCESSFUL = "0";
	public static final String POINT_GRANT_FAILURE = "1";
	
	/** 使用済みポイントを加算できるケース */
	public static final String POINT_DIRTY_CHARGE_POSSIBLE = "3";
	/**
	 * "2" and "3" are the two dirty-charge outcomes; only "3" marks the case where used points may
	 * be added.
	 */
	public static final String POINT_DIRTY_CHARGE = "2";
	/** 招待コード成功 */
	public static final String RES_FLG_TRUE = "0";
	/**
	 * HISTORYID_SUCCESSFUL and HISTORYID_ZERO are both "0", so a reply of "0" cannot tell them
	 * apart; the meaning comes from the calling context.
	 */
	public static final String HISTORYID_SUCCESSFUL = "0";
	public static final String HISTORYID_ZERO = "0";
	public static final String HISTORYID_FAILURE = "1";
    /**
     * Same "0" success and "1" failure pattern, for delete requests.
     */
    public static final String DELETE_SUCCESSFUL = "0";
    public static final String DELETE_FAILURE = "1";
    // 課金結果取得成功
    public static final String PURCHASE_STATE_SUCCESS = "0";
    
    /** 課金完了 */
    public static final int ACCOUNTING_RESULT_OK = 10;
    /** 課金キャンセル */
    public static final int ACCOUNTING_CANCEL = 11;
    /** 課金エラー */
    public static final int ACCOUNTING_ERR = 12;

	/**
	 * Returns the resource ID stored in the static field, not the key text.
	 */
	@Override
	public int getSeqletKey1() {
		return SEQLET_KEY1;
	}

	@Override
	public int getSeqletKey2() {
		return SEQLET_KEY2;
	}

	@Override
	public int getUserAgent() {
		return USER_AGENT;
	}

	/**
	 * From here on, the URL and address getters return 0, meaning no resource is supplied.
	 */
	@Override
	public int getUrlMemberRegist() {
		return 0;
	}

	@Override
	public int getUrlLoginRtnpass() {
		return 0;
	}

	@Override
	public int getApiGetAddress() {
		return 0;
	}
	/**
	 * URLスキーム
	 */
	@Override
	public int getUrlScheme() {
		return 0;
	}

	/**
	 * URL(ホスト部分)
	 */
	@Override
	public int getUrlHost() {
		return 0;
	}

	/**
	 * URL(API部分)
	 */
	@Override
	public int getUrlAppapiPart() {
		return 0;
	}

	/**
	 * URL(APIホスト部分)
	 */
	@Override
	public int getUrlApiHost() {
		return 0;
	}

	/**
	 * クッキー名
	 */
	@Override
	public int getCookieName() {
		return 0;
	}

	/**
	 * アドレスの各パーツ名
	 */
	@Override
	public List<Integer> getAddrPartsId() {
		// Returns null, not an empty list.
		return null;
	}

	/**
	 * プロフィールホスト部分アドレス
	 */
	@Override
	public int getUrlHostProf() {
		return 0;
	}

	/**
	 * バージョンチェックURL
	 */
	@Override
	public int getUrlGetVer() {
		return 0;
	}

	/**
	 * アドレス情報のホスト部分
	 */
	@Override
	public int getAddrHost() {
		return 0;
	}

	/**
	 * Returns 0, so no app name or icon resource is supplied through AppConstant.
	 */
	@Override
	public int getAppName() {
		return 0;
	}

	@Override
	public int getAppIcon() {
		return 0;
	}

	/** ＷｅｂＶｉｅｗから起動するActivityのRequestCode **/
	/**アプリの再インストール */
	public static final int REINSTALL_REQUEST_CODE = 1;
	/**勢力選択 */
	public static final int SELECTION_FORCES_REQUEST_CODE = 2;
	/**汎用WebViewActivityの起動 */
	public static final int WEBVIEW_REQUEST_CODE = 3;
	/**課金ダイアログの起動 */
	public static final int ACCOUNTING_REQUEST_CODE = 4;
	
	// 購入REQ
	public static final String PURCHASE_URL = "coinPurchase/AddCoinAndroid?cointype=";

	// 購入REQ
	public static final String PURCHASE_ITEM_URL = "coinPurchase/CoinPurchaseDetailAndroid";

}
