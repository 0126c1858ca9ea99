/*
 * Collects the constants and resource-ID getters that differ per app, so shared code can read them
 * through one interface that each app implements. The int codes cover activity request codes, the
 * success or failure result of a send or receive, and its error reasons. The getters return
 * Android resource IDs, not the values themselves, so callers must resolve them through the app's
 * resources. Fields in an interface are implicitly public, static and final, so the constants
 * without "public" are still public.
 */
package jp.co.brisarex.android.activity;

import java.util.List;

/**
 * アプリごとに変動のある定数をインターフェースにまとめたものです。
 */
public interface AppConstant {

	/** リクエストコード：指定なし */
	static final int		REQUEST_DEFAULT = -1;
	/** リクエストコード：LoginView画面 */
	static final int		REQUEST_LOGINVIEW = 1;
	/** リクエストコード：kcontmember_add送信の画面 */
	static final int		REQUEST_DLG_CORG = 2;
	/*** お好きなカメラから選択できるようにします。REQUEST_CAMERAはカメラ・アプリ起動を識別します */
	public final static int	REQUEST_CAMERA = 3;
	 /*** REQUEST_PICK_CONTACTは連絡先選択画面を識別します */
	public final static int	REQUEST_PICK_CONTACT = 4;
	
	/** 送信・受信終了後のアクション時の受信結果 異常終了(認証失敗) */
	static final int	RESULT_FAILURE = 0;
	/** 送信・受信終了後のアクション時の受信結果 正常終了 */
	static final int	RESULT_SUCCESS = 1;
	
	/** 送信・受信終了後のアクション時のエラーコード：正常 */
	static final int	ERR_NONE = 0;
	/** 送信・受信終了後のアクション時のエラーコード：IDまたはパスワードの間違い */
	static final int	ERR_WRONG_IDPW = 1;
	/** 送信・受信終了後のアクション時のエラーコード：IDまたはパスワードがブランク */
	static final int	ERR_BLANK_IDPW = 2;
	/** 送信・受信終了後のアクション時のエラーコード：状態異常 */
	static final int	ERR_BAD_STATE = 3;
	/**
	 * These error codes are Strings, unlike the int ERR_ codes above, so they must be compared
	 * with equals rather than ==.
	 */
	static final String	ERR_DB = "OWT030101";
	static final String ERR_NOT_PARAMETER = "OTZ030001";
	static final String ERR_CAN_NOT_OBTAIN = "OTZ030002";
	
	/** 区切り文字(セミコロン) */
	static final String SEMICOLON = ";";
	/** アプリ連携アクション名：メイン画面アクション */
	public static final String ACTION_MAIN = "ACTION_MAIN";
	/** アプリ連携アクション名：表示アクション */
	public static final String ACTION_VIEW = "ACTION_VIEW";
	/** アプリ連携アクション名：送信アクション */
	public static final String ACTION_SEND = "ACTION_SEND";
	/** 名前と値の区切り */
	public static final String EQUAL = "=";
	
	static final String NAME_VALUE_PAIR_KEY = "is_editor";
	/**
	 * The separator is the three-character string "/:/", not a single character.
	 */
	static final String UA_SEPARATED="/:/";
	/**
	 * The four keys differ only in their trailing digit, and each value is its constant name in
	 * lower case.
	 */
	static final String APP_ID_1 = "app_id_1";
	static final String APP_ID_2 = "app_id_2";
	static final String APP_ID_3 = "app_id_3";
	static final String APP_ID_4 = "app_id_4";
	
	/**
	 * get_addressで渡すアドレス組立用のIDのリスト
	 */
	List<Integer>	getAddrPartsId();
	/**
	 * 接続先ホスト名(プレフィックス)のリソースID
	 */
	int getAddrHost();
	
	/** Webブラウザを開く際のスキーマ名(URLの先頭)のリソースID */
	int getUrlScheme();
	/** Webブラウザを開く際のホスト名(URLの「//」に続く部分)のリソースID */
	int getUrlHost();
	/** プロファイル用ホスト名のリソースID */
	int getUrlHostProf();
	/** API接続先のホスト名(URLの「//」に続く部分)のリソースID */
	int getUrlApiHost();
	/** アプリ用のPathの名称のリソースID */
	int getUrlAppapiPart();
	/** バージョン取得用URLのリソースID */
	int getUrlGetVer();
	/** ログイン時のリターンパスURLのリソースID */
	int getUrlLoginRtnpass();
	/**
	 * 会員登録用URLのリソースID
	 */
	public int getUrlMemberRegist();

	/** get_address APIのリソースID */
	int getApiGetAddress();

	/** アプリ一覧で使用されるアイコンのリソースID */
	int getAppIcon();
	/** アプリ一覧で使用されるアプリ名のリソースID */
	public int getAppName();
	/** アプリ内Webブラウザのユーザーエージェントのアプリ部分 */
	int getUserAgent();

	/** クッキーに保存する名前値ペアの名前のリソースID */
	int getCookieName();
	/** シークレットキー１のリソースID */
	int getSeqletKey1();
	/** シークレットキー２のリソースID */
	int getSeqletKey2();

}
