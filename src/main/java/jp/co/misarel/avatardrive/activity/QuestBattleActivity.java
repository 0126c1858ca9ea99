/*
 * Runs a native battle scene inside a Cocos2dx activity. onCreate parses tuning values from the
 * launching Intent's string extras and pushes them into Cocos2dxRenderer. It then walks one or two
 * JSON payloads to register party, skill, enemy, bullet, stage and config rows with native code.
 * Native code calls back through the overridden hooks (LoadingViewEnd, endActivity, useGmemory,
 * webview_load, webview_off, setResultUrl, activityfinish), which drive a loading overlay, an
 * embedded ChildWebView and HTTP calls that spend or read the G memory count. Spends that fail are
 * stored through FailedItemDBHelper and resent before every WebView sync, and the static
 * mNowGmemory is the count all these paths share.
 */
package jp.co.misarel.avatardrive.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.ImageView;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.brisarex.android.libs.AccessUtils;
import jp.co.brisarex.android.libs.CryptUtils;
import jp.co.brisarex.android.libs.UtilsLog;
import jp.co.misarel.avatardrive.R;
import jp.co.misarel.avatardrive.lib.FailedItemDBHelper;
import jp.co.misarel.avatardrive.lib.JSONHelper;
import jp.co.misarel.avatardrive.lib.JSONHelper.JSONField;
import jp.co.misarel.avatardrive.lib.UInfoSingleton;
import jp.co.misarel.avatardrive.lib.Util;
import jp.co.misarel.avatardrive.view.ChildWebView;

import org.apache.http.NameValuePair;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxRenderer;

/**
 * ゲーム
 */
public class QuestBattleActivity extends Cocos2dxActivity {
	/**
	 * activityfinish returns whatever setResultUrl last stored here, so the caller receives "none"
	 * if native code never calls setResultUrl.
	 */
	String ResultURL = "none";	//遷移するURL
	/**
	 * Static, so the value outlives this activity instance and is shared by the JSON load,
	 * sendUseGmemory, GmemorySyncTask and OpenWebView; it is written from background threads as
	 * well as the UI thread.
	 */
	public static int mNowGmemory = 0;
	/**
	 * Holds the slot index of every friend-party member whose card_id is not "-1", in JSON order;
	 * onResume replays the whole list to native code each time.
	 */
	ArrayList<String> ReloadNumbers = new ArrayList<String>();	//リロードするキャラ配列番号格納用
	/**
	 * Created while the activity is being built, so posted Runnables run on the UI thread;
	 * AsyncTask and native callbacks post through it before touching views.
	 */
	Handler mHandler = new Handler();
	/**
	 * battleLogAppend writes only while this is non-null.
	 */
	File mBattleLogFile = null;
	/**
	 * Alias of the Cocos2dx GL view, taken in onCreate; onPause hides it while onResume and
	 * LoadingViewEnd show it again.
	 */
	private GLSurfaceView mSurfaceView;
	/**
	 * Full-screen loading overlay, added last in onCreate so it sits above both the GL view and
	 * the WebView.
	 */
	private View mloadview;
	/**
	 * While true, dispatchTouchEvent swallows every touch. endActivity clears it when the network
	 * is down so the error dialog can be tapped, and native code sets it through setDispatchFlag.
	 */
	private boolean mDispatchFlag = true;
	/**
	 * Set from the log_flag field of In_JSON, where only the exact string "1" turns it on;
	 * activityfinish sends the result log only when it is true.
	 */
	private boolean mLogEnable = false;
	/**
	 * The in-battle web view, built hidden in onCreate and shown by OpenWebView.
	 */
	ChildWebView childwebview;
	static {
        //Load the library
		System.loadLibrary("game");
    }
    
    /**
     * Every numeric extra arrives as a string and is parsed here. A missing key falls back to a
     * literal or to a string resource that must itself hold a parseable number. A present but
     * non-numeric value throws NumberFormatException and ends creation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Keeps the display awake for the whole battle; onDestroy clears the same flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //Cocos2dxRendererをいったんnullにする
        Cocos2dxRenderer.setNull();

        Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		
		// ゲームモード
		int gamemode;
		// This mode is provisional; a game_mode field in In_JSON calls GDSetGameMode again further
		// down and overrides it.
		if (extras.getString("In_GameMode") != null) {
			gamemode = Integer.parseInt(extras.getString("In_GameMode"));
		} 
		else {
			gamemode = Integer.parseInt("0");
		}
		Cocos2dxRenderer.GDSetGameMode(gamemode);
		
		// ドロップ数
		int DropCount = 0;
		if (extras.getString("In_DropCount") != null) {
			DropCount = Integer.parseInt(extras.getString("In_DropCount"));
		} 
		else {
			DropCount = Integer.parseInt("0");
		}
		
		// チェイン数
		int ChainComboMAX = 0;
		if (extras.getString("In_ChainCount") != null) {
			ChainComboMAX = Integer.parseInt(extras.getString("In_ChainCount"));
		} 
		else {
			// The fallback is read from R.string.Df_ChainCount at run time, so that resource must
			// contain an integer literal.
			ChainComboMAX = Integer.parseInt(getString(R.string.Df_ChainCount));
		}
		
		// フルコンボカウント
		int FullComboCount = 0;
		if (extras.getString("In_FullComboCount") != null) {
			FullComboCount = Integer.parseInt(extras.getString("In_FullComboCount"));
		} 
		else {
			FullComboCount = Integer.parseInt("0");
		}
		
		// 自分HP
		int MyHPMAX = 0;
		if (extras.getString("In_MyHPMAX") != null) {
			MyHPMAX = Integer.parseInt(extras.getString("In_MyHPMAX"));
		} 
		else {
			MyHPMAX = Integer.parseInt("0");
		}
		
		// 敵HP
		int EnemyHPMAX = 0;
		if (extras.getString("In_EnemyHPMAX") != null) {
			EnemyHPMAX = Integer.parseInt(extras.getString("In_EnemyHPMAX"));
		} 
		else {
			EnemyHPMAX = Integer.parseInt("0");
		}
		
		// 敵の速度
		float EnemySpeed = 2.0f;
		if (extras.getString("In_EnemySpeed") != null) {
			EnemySpeed = Float.parseFloat(extras.getString("In_EnemySpeed"));
		} 
		else {
			EnemySpeed = Float.parseFloat(getString(R.string.Df_EnemySpeed));
		}
		
		// ターン時間
		float TurnTime = 0.0f;
		if (extras.getString("In_TurnTime") != null) {
			TurnTime = Float.parseFloat(extras.getString("In_TurnTime"));
		} 
		else {
			TurnTime = Float.parseFloat("0");
		}

		//スロータイム
		float SlowTime = 1.0f;
		if (extras.getString("In_SlowTime") != null) {
			SlowTime = Float.parseFloat(extras.getString("In_SlowTime"));
		} 
		else {
			SlowTime = Float.parseFloat(getString(R.string.Df_SlowTime));
		}
		
		// タップ時間
		float TapTime = 0.0f;
		if (extras.getString("In_TapTime") != null) {
			TapTime = Float.parseFloat(extras.getString("In_TapTime"));
		} 
		else {
			TapTime = Float.parseFloat(getString(R.string.Df_TapTime));
		}
		
		// タップサイズ
		int TapSize = 0;
		if (extras.getString("In_TapSize") != null) {
			TapSize = Integer.parseInt(extras.getString("In_TapSize"));
		} 
		else {
			TapSize = Integer.parseInt(getString(R.string.Df_TapSize));
		}
		
		// 連撃時間
		float RengekiTime = 0.0f;
		if (extras.getString("In_RengekiTime") != null) {
			RengekiTime = Float.parseFloat(extras.getString("In_RengekiTime"));
		}
		else {
			RengekiTime = Float.parseFloat(getString(R.string.Df_RengekiTime));
		}

		// 連撃アップ時間
		float RengekiUpTime = 0.5f;
		if (extras.getString("In_RengekiUpTime") != null) {
			RengekiUpTime = Float.parseFloat(extras.getString("In_RengekiUpTime"));
		}
		else {
			RengekiUpTime = Float.parseFloat(getString(R.string.Df_RengekiUpTime));
		}
		
		// アタック攻撃中、攻撃停止させる時間
		float AttackStopTime = 1.0f;
		if (extras.getString("In_AttackStopTime") != null) {
			AttackStopTime = Float.parseFloat(extras.getString("In_AttackStopTime"));
		} 
		else {
			AttackStopTime = Float.parseFloat("1.0");
		}
		
		// デバッグ有効化フラグ
		boolean DebugEnable = extras.getBoolean("In_DebugEnable", false);
		
		// 連撃の際のDEFの属性が適用のON/OFF
		boolean RengekiDefElementOK = extras.getBoolean("In_RengekiDefElementOK", false);
		
		// チェイン切れ設定のON/OFF
		boolean MissToChainEnd = extras.getBoolean("In_MissToChainEnd", false);
		
		// ボタン攻撃の有効・無効フラグ
		boolean ButtonAttackEnable = extras.getBoolean("In_ButtonAttackEnable", true);
		
		// 自動連撃有効・無効フラグ
		boolean AutoBalkan = extras.getBoolean("In_AutoBalkan", false);
		
		// 背景非表示フラグ
		boolean noBGFlag = extras.getBoolean("In_NoBGFlag", false);
		
		// アタック後に敵を表示させないフラグ
		boolean NoEnemyAfterDisable = extras.getBoolean("In_NoEnemyAfterDisable", false);
		
		// 敵のチャージ攻撃エフェクトを表示しないフラグ
		boolean NoEnemyChargeEffect = extras.getBoolean("In_NoEnemyChargeEffect", false);
		
		// STARTグループ
		int StartGroup = 0;
		if (extras.getString("In_StartGroup") != null) {
			StartGroup = Integer.parseInt(extras.getString("In_StartGroup"));
		} 
		else {
			StartGroup = Integer.parseInt("0");
		}
		
		// ステージNO固定
		int Stage = -9999;
		// When In_Stage is absent, -9999 is passed to nativeSetStage unchanged; In_EnemyPartyId
		// below follows the same rule.
		if (extras.getString("In_Stage") != null) {
			Stage = Integer.parseInt(extras.getString("In_Stage"));
		} 
		else {
			Stage = Integer.parseInt("-9999");
		}
		
		// 敵パーティID固定
		int EnemyPartyId = -9999;
		if (extras.getString("In_EnemyPartyId") != null) {
			EnemyPartyId = Integer.parseInt(extras.getString("In_EnemyPartyId"));
		} 
		else {
			EnemyPartyId = Integer.parseInt("-9999");
		}
		
		// Missタップペナルティ
		float MissTapPenalty = 0;
		if (extras.getString("In_MissTapPenalty") != null) {
			MissTapPenalty = Float.parseFloat(extras.getString("In_MissTapPenalty"));
		} 
		else {
			MissTapPenalty = Float.parseFloat("0");
		}
		
		// ゲームタイプ
		int GameType = 0;
		// The initializer 0 never reaches native code: an absent key yields 2.
		if (extras.getString("In_GameType") != null) {
			GameType = Integer.parseInt(extras.getString("In_GameType"));
		} 
		else {
			GameType = Integer.parseInt("2");
		}
		
		// BGM音量
		float BGMVolume = -1;
		// Unlike the values above there is no else branch, so -1 is what native code receives when
		// either volume extra is missing.
		if (extras.getString("In_BGMVolume") != null) {
			BGMVolume = Float.parseFloat(extras.getString("In_BGMVolume"));
		} 
		// SE音量
		float SEVolume = -1;
		if (extras.getString("In_SEVolume") != null) {
			SEVolume = Float.parseFloat(extras.getString("In_SEVolume"));
		}
		
		// All scalar settings are pushed before any JSON table is registered; the JSON section can
		// still override the game mode and G memory afterwards.
		Cocos2dxRenderer.nativeSetDebugEnable(DebugEnable);
		Cocos2dxRenderer.nativeSetLaunchCountMax(DropCount);
		Cocos2dxRenderer.nativeSetChainComboMax(ChainComboMAX);
		Cocos2dxRenderer.nativeSetFullComboCount(FullComboCount);
		Cocos2dxRenderer.nativeSetMyHPMAX(MyHPMAX);
		Cocos2dxRenderer.nativeSetEnemyHPMAX(EnemyHPMAX);
		Cocos2dxRenderer.nativeSetEnemySpeed(EnemySpeed);
		Cocos2dxRenderer.nativeSetTurnTime(TurnTime);
		Cocos2dxRenderer.nativeSetTapSize(TapSize);
		Cocos2dxRenderer.nativeSetSlowTime(SlowTime);
		Cocos2dxRenderer.nativeSetTapTime(TapTime);
		Cocos2dxRenderer.nativeSetRengekiTime(RengekiTime);
		Cocos2dxRenderer.nativeSetRengekiUpTime(RengekiUpTime);
		Cocos2dxRenderer.nativeSetRengekiDefElementOK(RengekiDefElementOK);
		Cocos2dxRenderer.nativeSetMisstoChainEnd(MissToChainEnd);
		Cocos2dxRenderer.nativeSetMissTapPenalty(MissTapPenalty);//ミスペナルティ
		Cocos2dxRenderer.nativeSetStartGroup(StartGroup);
		Cocos2dxRenderer.nativeSetStage(Stage);
		Cocos2dxRenderer.nativeSetEnemyPartyId(EnemyPartyId);
		Cocos2dxRenderer.nativeSetGameType(GameType);
		Cocos2dxRenderer.nativeSetBGMVolume(BGMVolume);
		Cocos2dxRenderer.nativeSetSEVolume(SEVolume);
		Cocos2dxRenderer.nativeSetAttackStopTime(AttackStopTime);
		Cocos2dxRenderer.nativeSetButtonAttackEnable(ButtonAttackEnable);
		Cocos2dxRenderer.nativeSetAutoBalkan(AutoBalkan);
		Cocos2dxRenderer.nativeSetNoBGFlag(noBGFlag);
		Cocos2dxRenderer.nativeSetNoEnemyAfterDisable(NoEnemyAfterDisable);
		Cocos2dxRenderer.nativeSetNoEnemyChargeEffect(NoEnemyChargeEffect);
		
		final String In_JSON = extras.getString("In_JSON");
		final String In_JSON_Avatar = extras.getString("In_JSON_Avatar");
		
		JSONHelper JSON = new JSONHelper(In_JSON);
		// JSON_Avatar aliases JSON unless a non-empty In_JSON_Avatar was sent. Lookups for
		// m_friend_party, m_game_cmd_list and the m_game_config fallback therefore search In_JSON
		// itself when no second payload exists.
		JSONHelper JSON_Avatar = JSON;
		if (!TextUtils.isEmpty(In_JSON_Avatar)) {
			JSON_Avatar = new JSONHelper(In_JSON_Avatar);
		}
		JSONField[] ret = JSON.getArray();
		JSONField[] ret_avatar = JSON_Avatar.getArray();
		// When In_JSON yields no array, every table below is skipped, but the WebView and loading
		// views are still built.
		if(ret != null) {
			//パーティの状態をセット
            JSONHelper.JSONField m_user_r = JSON_Avatar.SearchName(ret_avatar, "m_friend_party");
            if(m_user_r != null) {
                // The try covers only the friend-party loop. A required field that is missing
                // (attr, hp, ap, type, or a skill's id/name/about/type) makes .Data throw, which
                // stops the remaining slots while slots already registered stay registered.
                try{
					JSONField[] m_user = m_user_r.Childs;
					for(int x=0; x < m_user.length; ++x) {
						if(m_user[x].Childs != null) {
							String[] set_m_user = null;
							// A card_id of "-1" produces a placeholder slot of zeros and "-1"s. It
							// starts no download, is not added to ReloadNumbers and registers no
							// skills.
							if(m_user[x].SearchName("card_id").Data.equals("-1")) {
								set_m_user = new String[12];
								set_m_user[0] = m_user[x].SearchName("card_id").Data;
					            set_m_user[1] = "0";
					            set_m_user[2] = "0";
					            set_m_user[3] = "0";
					            set_m_user[4] = "0";
					            set_m_user[5] = "0";
					            set_m_user[6] = "0";
					            set_m_user[7] = "0";
					            set_m_user[8] = "-1";
					            set_m_user[9] = "-1";
					            set_m_user[10] = "[]";
					            set_m_user[11] = "-1";
							} else {
								// Field order expected by nativeAddMFriendParty: 0 card_id, 1
								// attr, 2 hp, 3 ap, 4 rp (default "0"), 5 type, 6 and 7 fixed "0",
								// 8 user_id, 9 p_id (both default "-1"), 10 nt_skill (default
								// "[]"), 11 voice_id (default "-1").
								set_m_user = new String[12]; 
								set_m_user[0] = m_user[x].SearchName("card_id").Data;
					            set_m_user[1] = m_user[x].SearchName("attr").Data;
					            set_m_user[2] = m_user[x].SearchName("hp").Data;
					            set_m_user[3] = m_user[x].SearchName("ap").Data;
					            set_m_user[4] = (m_user[x].SearchName("rp")!=null ? m_user[x].SearchName("rp").Data : "0");
					            set_m_user[5] = m_user[x].SearchName("type").Data;
					            set_m_user[6] = "0";
					            set_m_user[7] = "0";
					            set_m_user[8] = (m_user[x].SearchName("user_id")!=null ? m_user[x].SearchName("user_id").Data : "-1");
					            set_m_user[9] = (m_user[x].SearchName("p_id")!=null ? m_user[x].SearchName("p_id").Data : "-1");
					            set_m_user[10] = (m_user[x].SearchName("nt_skill")!=null ? m_user[x].SearchName("nt_skill").Data : "[]");
					            set_m_user[11] = (m_user[x].SearchName("voice_id")!=null ? m_user[x].SearchName("voice_id").Data : "-1");
					            // 動的ロード
								DownLoadCharaPng mDownLoadCharaPng = new DownLoadCharaPng(this);
					            mDownLoadCharaPng.execute(m_user[x].SearchName("card_id").Data, String.valueOf(x));
					            // リロード配列番号アドする
					            ReloadNumbers.add(String.valueOf(x));
								//スキル
					            if(m_user[x].SearchName("m_skill") != null) {
					            	// Each skill row is tied to its party slot by putting the slot
					            	// index first. For example, slot 2 with skill id 15 and no
					            	// skill_recast_time becomes {"2","15",name,about,type,"0"}.
					            	JSONField[] m_skill = m_user[x].SearchName("m_skill").Childs;
									String[][] setM_skill = new String[m_skill.length][];
									for(int y=0; y < setM_skill.length; ++y) {
										
										String skill_recast_time = "0";
										if( m_skill[y].SearchName("skill_recast_time") != null ) {
											skill_recast_time  = m_skill[y].SearchName("skill_recast_time").Data;
										}
										
										setM_skill[y] = new String[]{String.valueOf(x), m_skill[y].SearchName("id").Data,
																	m_skill[y].SearchName("name").Data, m_skill[y].SearchName("about").Data,
																	m_skill[y].SearchName("type").Data, skill_recast_time};
										//スキル登録
										Cocos2dxRenderer.nativeAddMSkill(setM_skill[y]);
									}
								}
								// Detail rows lacking skill_id are skipped. value2 defaults to
								// "0", while timing, target, target_attr, effect, value and
								// time_value must all be present.
								if(m_user[x].SearchName("m_skill_detail") != null) {
									JSONField[] m_skill_detail = m_user[x].SearchName("m_skill_detail").Childs;
									String[][] setM_skill_detail = new String[m_skill_detail.length][];
									for(int y=0; y < setM_skill_detail.length; ++y) {
										if(m_skill_detail[y].SearchName("skill_id") != null) {
											String value2 = "0";
											if(m_skill_detail[y].SearchName("value2") != null) {
												value2 = m_skill_detail[y].SearchName("value2").Data;
											}
											setM_skill_detail[y] = new String[]{m_skill_detail[y].SearchName("skill_id").Data,
																				m_skill_detail[y].SearchName("timing").Data, m_skill_detail[y].SearchName("target").Data,
																				m_skill_detail[y].SearchName("target_attr").Data, m_skill_detail[y].SearchName("effect").Data,
																				m_skill_detail[y].SearchName("value").Data, value2,
																				m_skill_detail[y].SearchName("time_value").Data};
											//スキル詳細登録
											Cocos2dxRenderer.nativeAddMSkillDetail(setM_skill_detail[y]);
										}                    
									}
				                }
							}
							//パーティの状態を登録
							Cocos2dxRenderer.nativeAddMFriendParty(set_m_user);
						}
					}
                } catch (Exception e) {
					// The exception is only printed, so onCreate goes on to load the remaining
					// tables.
					e.printStackTrace();
				}
            }

			JSONHelper.JSONField m_game_mode_r = JSON.SearchName(ret, "game_mode");
			if (m_game_mode_r != null) {
				// Overrides the mode taken from the In_GameMode extra.
				Cocos2dxRenderer.GDSetGameMode(Integer.parseInt(m_game_mode_r.Data));
			}
            
            JSONHelper.JSONField m_tutorial_command_r = JSON_Avatar.SearchName(ret_avatar, "m_game_cmd_list");
			if (m_tutorial_command_r != null) {
				if(m_tutorial_command_r.Childs != null) {
					if (m_tutorial_command_r.Childs.length > 0) {
						// The whole command list node's raw Data is handed over in one call, and
						// only when it has at least one child.
						Cocos2dxRenderer.nativeAddMTutorialCommand(m_tutorial_command_r.Data);
					}
				}
			}
			
			//敵のパーティーIDグループの設定
			JSONHelper.JSONField m_enemy_party_group_r = JSON.SearchName(ret, "m_enemy_party_group");
			// Each group row sends its id plus every enemy_party_id entry, with the count passed
			// separately so native code can size the list. Rows without children are skipped.
			if(m_enemy_party_group_r != null) {
				JSONField[] m_enemy_party_group = m_enemy_party_group_r.Childs;
				for(int x=0; x < m_enemy_party_group.length; ++x) {
					if(m_enemy_party_group[x].Childs != null) {
						String[] set_m_enemy_party_group = new String[1];
						set_m_enemy_party_group[0] = m_enemy_party_group[x].SearchName("id").Data;
						//敵パーティIDの設定
						JSONField[] arg = m_enemy_party_group[x].SearchName("enemy_party_id").Childs;
						String[] setArg = new String[arg.length];
						for(int y=0; y < arg.length; ++y) {
							setArg[y] = arg[y].Data;
						}
						//敵パーティIDをセットして設定
						Cocos2dxRenderer.nativeAddMEnemyPartyGroup(set_m_enemy_party_group, setArg.length, setArg);
					}
				}
			}
			
			//Gメモリーの値を取得（ない場合０）
			JSONHelper.JSONField g_memory = JSON.SearchName(ret, "g_memory");
			// When g_memory is absent, native code gets 0 but the static mNowGmemory keeps
			// whatever value an earlier path left in it.
			if(g_memory != null) {
				mNowGmemory = Integer.parseInt(g_memory.Data);
				Cocos2dxRenderer.nativeSetGMemory(Integer.parseInt(g_memory.Data));
			} else {
				Cocos2dxRenderer.nativeSetGMemory(0);
			}

			//ユーザのスタートHP
			JSONHelper.JSONField start_hp = JSON.SearchName(ret, "start_hp");
			if(start_hp != null) {
				Cocos2dxRenderer.nativeSetStartHP(Integer.parseInt(start_hp.Data));
			}
			
			//消費Gメモリー
			JSONHelper.JSONField g_consume = JSON.SearchName(ret, "g_consume");
			if(g_consume != null) {
				Cocos2dxRenderer.nativeSetConsumeGmemory(Integer.parseInt(g_consume.Data));
			}		
			
			//キーチェック
			JSONHelper.JSONField chk_key = JSON.SearchName(ret, "chk_key");
			if(chk_key != null) {
				Cocos2dxRenderer.nativeSetChkKey(chk_key.Data);
			}
			else {
				// "-1" is sent when In_JSON carries no chk_key.
				Cocos2dxRenderer.nativeSetChkKey("-1");
			}
			
			//ログフラグチェック
			JSONHelper.JSONField log_flag = JSON.SearchName(ret, "log_flag");
			if(log_flag != null) {
				if(log_flag.Data.equals("1")) {
					mLogEnable = true;
				}
				else {
					mLogEnable = false;
				}
			}
			else {
				mLogEnable = false;
			}
			
			//ステージテーブルの設定
			JSONHelper.JSONField m_game_stage_r = JSON.SearchName(ret, "m_game_stage");
			// Only object rows (those with children) are registered, and each is passed as its raw
			// Data string; nativeAddMGameConfig, nativeAddMEnemy and nativeAddMGameStage all take
			// rows this way.
			if(m_game_stage_r != null) {
				JSONField[] m_game_stage = m_game_stage_r.Childs;
				for(int x=0; x < m_game_stage.length; ++x) {
					if(m_game_stage[x].Childs != null) {
						//ステージテーブルセット
						Cocos2dxRenderer.nativeAddMGameStage(m_game_stage[x].Data);
					}
				}
			}
            
			//MGameConfigテーブルの設定
			JSONHelper.JSONField m_game_config_r = JSON.SearchName(ret, "m_game_config");
            // m_game_config is looked up in In_JSON first and taken from the avatar payload only
            // when In_JSON lacks it.
            if(m_game_config_r == null) {
                m_game_config_r = JSON_Avatar.SearchName(ret_avatar, "m_game_config");
            }
			if(m_game_config_r != null) {
				JSONField[] m_game_config = m_game_config_r.Childs;
				for(int x=0; x < m_game_config.length; ++x) {
					if(m_game_config[x].Childs != null) {
						Cocos2dxRenderer.nativeAddMGameConfig(m_game_config[x].Data);
					}
				}
			}
			
			//表示敵リストを設定
			JSONHelper.JSONField m_enemy_r = JSON.SearchName(ret, "t_enemy_on_stage");
			if(m_enemy_r != null) {
				JSONField[] m_enemy = m_enemy_r.Childs;
				for(int x=0; x < m_enemy.length; ++x) {
					if(m_enemy[x].Childs != null) {
						//表示敵リストテーブルセット
						Cocos2dxRenderer.nativeAddMEnemy(m_enemy[x].Data);
					}
				}
			}
			
			//敵パーティ配置リストを設定
			JSONHelper.JSONField m_enemy_party_r = JSON.SearchName(ret, "m_enemy_party");
			if(m_enemy_party_r != null) {
				JSONField[] m_enemy_party = m_enemy_party_r.Childs;
				for(int x=0; x < m_enemy_party.length; ++x) {
					// This loop tests only that the element exists, not that it has children, so
					// scalar entries are registered too, unlike the neighbouring tables.
					if(m_enemy_party[x] != null) {
						Cocos2dxRenderer.nativeAddMEnemyParty(m_enemy_party[x].Data);
					}
				}
			}
            
			JSONHelper.JSONField m_bullet_r = JSON.SearchName(ret, "m_bullet");
			if(m_bullet_r != null) {
				JSONField[] m_bullet = m_bullet_r.Childs;
				for(int x=0; x < m_bullet.length; ++x) {
					if(m_bullet[x].Childs != null) {
						// Bullet rows carry ten fields in a fixed order. Only move_type has a
						// default ("1"); any other missing field throws, and because no try
						// surrounds it, onCreate fails.
						String[] set_m_bullet = new String[10];
						
						set_m_bullet[0] = m_bullet[x].SearchName("enemy_party_id").Data;
						set_m_bullet[1] = m_bullet[x].SearchName("shoot_time").Data;
						set_m_bullet[2] = m_bullet[x].SearchName("shoot_pos_x").Data;
                        //move_typeがない場合は1
                        set_m_bullet[3] = ((m_bullet[x].SearchName("move_type") != null) ? m_bullet[x].SearchName("move_type").Data : "1");
						set_m_bullet[4] = m_bullet[x].SearchName("attr").Data;
						set_m_bullet[5] = m_bullet[x].SearchName("enemy_id").Data;
						set_m_bullet[6] = m_bullet[x].SearchName("side").Data;
						set_m_bullet[7] = m_bullet[x].SearchName("arg1").Data;
						set_m_bullet[8] = m_bullet[x].SearchName("arg2").Data;
						set_m_bullet[9] = m_bullet[x].SearchName("arg3").Data;
						
						//マスター登録
						Cocos2dxRenderer.nativeAddMBullet(set_m_bullet);
					}
				}
			}
			
			//敵の行動設定
			JSONHelper.JSONField m_enemy_move_r = JSON.SearchName(ret, "m_enemy_move");
			if(m_enemy_move_r != null) {
				JSONField[] m_enemy_move = m_enemy_move_r.Childs;
				for(int x=0; x < m_enemy_move.length; ++x) {
					if(m_enemy_move[x].Childs != null) {
						//敵の行動設定の変数
						String[] set_m_enemy_move = new String[2];
						set_m_enemy_move[0] = m_enemy_move[x].SearchName("id").Data;
						set_m_enemy_move[1] = m_enemy_move[x].SearchName("rank").Data;
						
						//敵の引数変数
						JSONField[] arg = m_enemy_move[x].SearchName("arg").Childs;
						String[] setArg = new String[arg.length];
						for(int y=0; y < arg.length; ++y) {
							setArg[y] = arg[y].Data;
						}
						
						//敵の行動設定をセット
						Cocos2dxRenderer.nativeAddMEnemyMove(set_m_enemy_move, setArg.length, setArg);
					}
				}
			}
			
            //ギルドの場合の敵設定
			JSONHelper.JSONField m_raid_states_r = JSON.SearchName(ret, "m_raid_states");
			// m_raid_states is read as a single object rather than an array, and all three fields
			// must be present.
			if(m_raid_states_r != null) {
				//敵IDの設定
				String[] set_m_raid_states = new String[3];
				set_m_raid_states[0] = m_raid_states_r.SearchName("guild_id").Data;
				set_m_raid_states[1] = m_raid_states_r.SearchName("enemy_id").Data;
				set_m_raid_states[2] = m_raid_states_r.SearchName("start_hp").Data;
				
				//ギルドの場合の敵IDをセット
				Cocos2dxRenderer.nativeAddMRaidStates(set_m_raid_states);
			}
		}
        
        
        // The WebView covers the whole screen but starts hidden; OpenWebView and CloseWebView
        // later change its visibility, URL and focus.
        childwebview = new ChildWebView(this);
    	addContentView(childwebview,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
    	childwebview.setVisibility(View.GONE);
    	
    	childwebview.loadUrl("");
        
        // Both callbacks post to mHandler so the visibility change happens on the UI thread
        // whichever thread ChildWebView calls from.
        childwebview.setOnChildWebViewListener(new ChildWebView.onChildWebViewListener(){
    		@Override
    		public void onOpen() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						childwebview.setVisibility(View.VISIBLE);
					}
				});
    		}

    		@Override
    		public void onClose() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						childwebview.setVisibility(View.GONE);
					}
				});
    		}
        });

        //WebView内のローディング画面
        View loadView_inWeb = getLayoutInflater().inflate(R.layout.load_inchild_layout, null);
    	// This overlay is handed to the ChildWebView through setLoadView and starts hidden.
    	addContentView(loadView_inWeb,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        loadView_inWeb.setVisibility(View.GONE);
        
        childwebview.setLoadView(loadView_inWeb);

        // Kept as a separate reference so onPause, onResume and LoadingViewEnd can toggle the GL
        // view.
        mSurfaceView = mGLSurfaceView;
	    //ローディング画面
	    LayoutInflater inflater = getLayoutInflater();
	    // Added after the WebView and its overlay, so it is drawn above everything until native
	    // code calls LoadingViewEnd.
	    mloadview = inflater.inflate(R.layout.load_layout, null);
	    //ローディングの追加
	    addContentView(mloadview,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        // 表示
		mloadview.setVisibility(View.VISIBLE);
        // Tells native code the overlay is up; LoadingViewEnd sends false once it is hidden again.
        Cocos2dxRenderer.nativeSetEnableLoadingView(true);
		
        ImageView mLoadingView_Progress = (ImageView)mloadview.findViewById(R.id.main_loadview_prog);
		// Spins the progress image a full turn about its own centre every 2000 ms at constant
		// speed, repeating forever.
		RotateAnimation anim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f , Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(Animation.INFINITE);
		anim.setDuration(2000);
		mLoadingView_Progress.setAnimation(anim);
        
    }
    
	/**
	 * The overlay is shown again on every pause, and onResume does not hide it, so it stays up
	 * until native code calls LoadingViewEnd again.
	 */
	@Override
	public void onPause() {
		super.onPause();
        mloadview.setVisibility(View.VISIBLE);
        Cocos2dxRenderer.nativeSetEnableLoadingView(true);
        mSurfaceView.setVisibility(View.INVISIBLE);
	}
    
	/**
	 * Every resume resends all slot indexes, including slots whose download already reported
	 * through DownLoadCharaPng, so native code can receive a slot more than once.
	 */
	@Override
	public void onResume() {
		super.onResume();
		//アクセスされる度にリロードして画像を表示
		for (int i = 0; i < ReloadNumbers.size(); ++i) {
			Cocos2dxRenderer.nativeAddReloadCharaNumber(ReloadNumbers.get(i));
		}
		//最後に終端として-1を送る
		Cocos2dxRenderer.nativeAddReloadCharaNumber("-1");

        mSurfaceView.setVisibility(View.VISIBLE);
	}
    
    /**
	 * ローディングを消す
	 */
	@Override
	public void LoadingViewEnd() {
		// Native code may call this off the UI thread, so the view changes are posted; the null
		// check covers a call before onCreate has built the overlay.
		mHandler.post(new Runnable() {
			public void run() {
				if(mloadview != null) {
					mloadview.setVisibility(View.INVISIBLE);
					mSurfaceView.setVisibility(View.VISIBLE);
			        //更新を描画に反映させるため設定
			        Cocos2dxRenderer.nativeSetEnableLoadingView(false);
				}
			}
		});
	}
	
	/**
	 * ネットワークが切れていないかチェック
	 */
	@Override
	public void endActivity() {
		// Any of three cases counts as offline: no active network, a network that is not
		// available, or one that is neither connected nor connecting. Each shows the error dialog
		// and clears mDispatchFlag so touches reach it, and only the connected case runs
		// nativeEnd.
		ConnectivityManager cm = (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if(activeNetwork != null) {
			if(!activeNetwork.isAvailable()) {
				showDialog(getString(R.string.msg_title_network_err), getString(R.string.msg_battle_network_err));
				mDispatchFlag = false;
			} 
			else if(!activeNetwork.isConnectedOrConnecting()) {
				showDialog(getString(R.string.msg_title_network_err), getString(R.string.msg_battle_network_err));
				mDispatchFlag = false;
			}
			else {
				//ネットが切れていなければC++側の終了処理をする
				Cocos2dxRenderer.nativeEnd();
			}
		} 
		else {
			showDialog(getString(R.string.msg_title_network_err), getString(R.string.msg_battle_network_err));
			mDispatchFlag = false;
		}
	}
	
	/**
	 * G BOOSTER使用を通信
	 */
	@Override
	public void useGmemory(String params) {
		// The HTTP request runs in SendGmemoryAsync; the caller gets no result, and failures are
		// stored for resending.
		SendGmemoryAsync mSendGmemoryAsync = new SendGmemoryAsync(this, params);
		mSendGmemoryAsync.execute();
	}
	
	/**
	 * params is an "&"-separated list of key=value pairs. For example,
	 * "world_no=3&stage_no=12&area_category=1&g_memory=2" yields 3, 12, 1 and 2, and any key that
	 * is missing stays "-1". It returns true only when the server answers with "0" as the first
	 * comma-separated token.
	 */
	static public boolean sendUseGmemory(Context context, String params) {
		String url = context.getString(R.string.top_url) + "nativeConnection/useGMemori";
		String world_no = "-1";
		String stage_no = "-1";
		String area_category = "-1";
		String g_memory = "-1";
		
		//入ってきたパラメータの整理
		String[] param = params.split("&");
		for(int x=0; x<param.length; x++) {
			if(param[x].indexOf("world_no=") != -1) {
				world_no = param[x].replace("world_no=", "");
			}
			else if(param[x].indexOf("stage_no=") != -1) {
				stage_no = param[x].replace("stage_no=", "");
			}
			else if(param[x].indexOf("area_category=") != -1) {
				area_category = param[x].replace("area_category=", "");
			}
			else if(param[x].indexOf("g_memory=") != -1) {
				g_memory = param[x].replace("g_memory=", "");
			}
		}
		
		UtilsLog.printvLog(context.getClass().getName(), "sendGmemory<<world_no=" + world_no + " stage_no=" + stage_no+ " area_category=" + area_category+ " g_memory=" + g_memory);
		
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		//ユーザーエージェントと認証キー
		nameValuePair.add(new BasicNameValuePair("user_agent", UInfoSingleton.getInstance().getUseragent() +  UInfoSingleton.getInstance().getAuthenticationKey()));
		nameValuePair.add(new BasicNameValuePair("world_no", world_no));
		nameValuePair.add(new BasicNameValuePair("stage_no", stage_no));
		nameValuePair.add(new BasicNameValuePair("area_category", area_category));
		nameValuePair.add(new BasicNameValuePair("g_memory", g_memory));

		//HTTP接続設定
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParams = AccessUtils.makeHttpParams(httpClient, UInfoSingleton.getInstance().getUseragent(), UInfoSingleton.getInstance().getAuthenticationKey());
		String result = Util.httpPost(nameValuePair, httpParams, httpClient, url);
		final boolean useGmemorySuccessFlag;
		if(result != null) {
			UtilsLog.printvLog(context.getClass().getName(), "result：" + result);
			// The response is "code[,count]". "0,42" gives success and sets mNowGmemory to 42; "0"
			// alone succeeds without changing the count; an unparseable count is ignored.
			String[] getData =  result.split(",");
			if(result.length() > 0) {
				// Any non-"0" code is treated as a failure and the original params are saved for
				// resending.
				if(!getData[0].equals("0")) {
					//取得に失敗した場合
					UtilsLog.printvLog(context.getClass().getName(), "ERR：Gメモリー消費のアクセスに失敗しました");
					saveFaildItem(context, params);
					useGmemorySuccessFlag = false;
				}
				else {
					if(getData.length > 1) {
						try {
							mNowGmemory = Integer.parseInt(getData[1]);
						} catch(Exception e) {}
					}
					useGmemorySuccessFlag = true;
				}
			}
			else {
				// An empty body returns false without saving the request, unlike the other failure
				// branches.
				useGmemorySuccessFlag = false;
			}
		}
		else {
			UtilsLog.printdLog(context.getClass().getName(), "ERR：Gメモリー消費のアクセスに失敗しました");
			// A null result (no response) saves the request, so sendFailedItemDB can replay the
			// exact same params string later.
			saveFaildItem(context, params);
			useGmemorySuccessFlag = false;
		}
		return useGmemorySuccessFlag;
	}

	/**
	 * G BOOSTER残りを通信で取得
	 */
	static public int getGmemory(Context context) {
		// The body must be a bare integer. A null response or a non-numeric body returns -1, which
		// GmemorySyncTask treats as a failure, so a real count of -1 cannot be told apart from an
		// error.
		int getGmemoryNum = -1;
		String url = context.getString(R.string.top_url)
				+ "nativeConnection/remainGMemori";
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		// ユーザーエージェントと認証キー
		nameValuePair.add(new BasicNameValuePair("user_agent", UInfoSingleton.getInstance().getUseragent() +  UInfoSingleton.getInstance().getAuthenticationKey()));
		// URLを接続する
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParams = AccessUtils.makeHttpParams(httpClient, UInfoSingleton.getInstance().getUseragent(), UInfoSingleton.getInstance().getAuthenticationKey());
		String result = Util.httpPost(nameValuePair, httpParams,
				httpClient, url);
		UtilsLog.printvLog("getGmemory", "getGmemory:" + result);
		if (result != null) {
			try {
				getGmemoryNum = Integer.parseInt(result);
			} catch (Exception e) {
			}
		} else {
			UtilsLog.printvLog(context.getClass().getName(), "ERR：Gメモリー取得のアクセスに失敗しました");
		}
		return getGmemoryNum;
	}
	
	/**
	 * SQLite保存処理
	 */
	static public void saveFaildItem(Context context, String params) {
		SQLiteDatabase fdb = null;
		try {
			//通信に失敗したときデータベースに書き込むためのアクセス
			FailedItemDBHelper fdbH = new FailedItemDBHelper(context);
			fdb = fdbH.getWritableDatabase();
			fdbH.writeDB(fdb, params);
		} catch(Exception e) {
		} finally {
			if(fdb != null) {
				if(fdb.isOpen()) {
					fdb.close();
				}
			}
		}
	}
	
	/**
	 * webViewを読み込む処理
	 */
	@Override
	public void webview_load(String Url) {
		// false marks the opening path: failed spends are resent and the count refreshed before
		// OpenWebView loads Url.
		GmemorySyncTask mGmemorySyncTask = new GmemorySyncTask(Url);
		mGmemorySyncTask.execute(false);
	}

	/**
	 * WebViewを消す処理
	 */
	@Override
	public void webview_off() {
		// true marks the closing path, where the count must be read successfully or the retry
		// dialog appears; mLoadPage keeps the previous page.
		GmemorySyncTask mGmemorySyncTask = new GmemorySyncTask();
		mGmemorySyncTask.execute(true);
	}
	
	/**
	 * WebViewの表示処理
	 */
	private void OpenWebView(String Url) {
		//[domain]を置き換える
		String t_url = Url;
		// "[domain]" is replaced by the full top_url here, whereas setResultUrl drops top_url's
		// last character before substituting.
		t_url = t_url.replace("[domain]", getString(R.string.top_url));
		
		// The current count is appended as the query, so Url must not already contain one. For
		// example, "[domain]shop" with a count of 7 becomes top_url + "shop?have_g_memory=7".
		final String tURL = t_url + "?have_g_memory=" + mNowGmemory;
		
		mHandler.post(new Runnable() {
			public void run() {
		    	if(childwebview != null){
		    		childwebview.setVisibility(View.VISIBLE);
		    		childwebview.setFocusable(true);
		    		childwebview.clearHistory();
		    		childwebview.loadUrl(tURL);
		    	}
			}
		});
	}
	
	/**
	 * WebViewを消す処理
	 */
	private void CloseWebView() {
		// The page is blanked and its history cleared before native code resumes the battle, so a
		// later open starts without back-navigation to the previous page.
		mHandler.post(new Runnable() {
			public void run() {
		    	if(childwebview != null){
		    		childwebview.setVisibility(View.GONE);
		    		childwebview.setFocusable(false);
		    		childwebview.loadUrl("");
		    		childwebview.clearHistory();
		    		Cocos2dxRenderer.nativeReturnContinue();	//復帰処理
		    	}
			}
		});
	}
    
	/**
	 * 動的ロード
	 */
	public class DownLoadCharaPng extends AsyncTask<String, Integer, Boolean> {
		boolean startFlag = true;
		Context context;
		String ArrayNumber = "0";
		public DownLoadCharaPng(Context context) {
			super();
			this.context = context;
		}
		
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			//画像通信
			String cardPhoto = params[0];
			// Stored in a field because onPostExecute receives only the Boolean result.
			ArrayNumber = params[1];
			
			//戦闘時キャラ
			String cardFileName =  context.getString(R.string.img_url) + "character/ios/chara_BattleSize/" + cardPhoto + ".png";
			//カットイン
			String cardFileName_cutin =  context.getString(R.string.img_url) + "character/android/chara_CutIn/" + cardPhoto + ".png";
			//アイコン
			String cardFileName_icon =  context.getString(R.string.img_url) + "character/ios/chara_icon/" +  cardPhoto + ".jpg";

			UtilsLog.printdLog("DownLoadCharaPng", cardFileName);
			
			//バックグランドのダウンロード
			downloadPngFile(context, cardFileName, false);
			downloadPngFile(context, cardFileName_cutin, false);
			boolean downLoadFlag = downloadPngFile(context, cardFileName_icon, false);
			
			//アイコンDLに成功すればtrue
			return downLoadFlag;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			//ファイルが存在すればC++に受け渡し
			if(result) {
				// Runs on the UI thread once the icon is present locally or the server answered
				// 404, telling native code to reload that slot's images.
				Cocos2dxRenderer.nativeAddReloadCharaNumber(ArrayNumber);
			}
		}
	}
	
	/**
	 * Resends stored spends, refreshes the G memory count, then opens or closes the WebView. A
	 * failure raises a retry dialog, and the page and the close flag are kept in outer fields so
	 * that dialog can rerun the task with the same arguments.
	 */
	public class GmemorySyncTask extends AsyncTask<Boolean, Integer, Boolean> {
		ProgressDialog mProgress;
		
		public GmemorySyncTask() {
		}
		
		public GmemorySyncTask(String PageUrl) {
			// The no-argument constructor leaves mLoadPage as set by the previous task.
			mLoadPage = PageUrl;
		}
		
		@Override
		protected void onPreExecute() {
			// The dialog is posted rather than shown directly. onPostExecute posts the dismiss
			// through the same handler, so on the one main queue the dismiss always runs after the
			// show.
			mHandler.post(new Runnable() {
				public void run() {
					mProgress = new ProgressDialog(QuestBattleActivity.this);
					mProgress.setCancelable(false);
					mProgress.setMessage(getString(R.string.gmemory_sync1));
					mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					mProgress.show();
				}
			});
		}

		@Override
		protected Boolean doInBackground(Boolean... params) {
			// Called without arguments, the task fails at once and leaves mCloseFlag unchanged.
			if(params.length > 0) {
				mCloseFlag = params[0];
			}
			else {
				return false;
			}
			
			boolean result = true;
			//前回失敗したことがあるかどうか
			if(!sendFailedItemDB(QuestBattleActivity.this)) {
				result = false;
			}
			
			int haveGmemory = getGmemory(QuestBattleActivity.this);

			//取得できた場合は反映
			if(haveGmemory != -1) {
				mNowGmemory = haveGmemory;
				Cocos2dxRenderer.nativeSetGMemory(haveGmemory);
			}
			else {
				//終了時は取得失敗で強制的に失敗
				if(mCloseFlag) {
					result = false;
				}
			}
			
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			mHandler.post(new Runnable() {
				public void run() {
					mProgress.dismiss();
				}
			});
			
			// On success the closing path hides the WebView and resumes the game, while the
			// opening path loads mLoadPage.
			if(result) {		
				if(mCloseFlag) {
					CloseWebView();
				}
				else {
					//画面の遷移
					OpenWebView(mLoadPage);
				}
			} 
			else {	
				if(mCloseFlag) {
					//同期に失敗した場合のアラート表示（終了時）
					mHandler.post(new Runnable() {
						public void run() {
			    			dialogShow_GmemorySyncRetry(getString(R.string.gmemory_sync2), getString(R.string.gmemory_sync3));
						}
					});
				}
				else {
					//同期に失敗した場合のアラート表示（通常時）
					mHandler.post(new Runnable() {
						public void run() {
			    			dialogShow_GmemorySyncRetry_In(getString(R.string.gmemory_sync2), getString(R.string.gmemory_sync4));
						}
					});
				}
			}	
		}
    }
	
	/**
	 * Gメモリー同期失敗時のリトライダイアログ（終了時）
	 */
	String mLoadPage = "";
	/**
	 * mLoadPage and mCloseFlag hold the last task's arguments, written by the GmemorySyncTask
	 * constructor and doInBackground, and read by the retry buttons.
	 */
	boolean mCloseFlag = false;
	/**
	 * Retry reruns the sync with the stored page and flag. Cancel closes the WebView and resumes
	 * the battle even though the count was not confirmed.
	 */
	private void dialogShow_GmemorySyncRetry(String title, String message) {
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		if(title != null) {
			ad.setTitle(title);
		}
		ad.setMessage(message);
		ad.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				GmemorySyncTask mGmemorySyncTask = new GmemorySyncTask(mLoadPage);
				mGmemorySyncTask.execute(mCloseFlag);
			}
		});
		ad.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				CloseWebView();
			}
		});

		ad.create().show();
	}
	
	/**
	 * Gメモリー同期失敗時のリトライダイアログ（通常時）
	 */
	private void dialogShow_GmemorySyncRetry_In(String title, String message) {
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		if(title != null) {
			ad.setTitle(title);
		}
		ad.setMessage(message);
		ad.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				GmemorySyncTask mGmemorySyncTask = new GmemorySyncTask(mLoadPage);
				mGmemorySyncTask.execute(mCloseFlag);
			}
		});
		ad.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				CloseWebView();
			}
		});

		ad.create().show();
	}
	
	/**
	 * 送信に失敗したGメモリー消費を再送信
	 */
	public static boolean sendFailedItemDB(Context context) {
		boolean result = true;
		FailedItemDBHelper tFailedItemDBHelper = new FailedItemDBHelper(context);
		SQLiteDatabase tdb = null;
		try {
			tdb = tFailedItemDBHelper.getWritableDatabase();
			String[][] failedData = tFailedItemDBHelper.readDB_id(tdb);
			if(failedData != null && failedData.length > 0) {
				for(int x = 0; x < failedData.length; x++) {
					String Id = failedData[x][0];
					String sendData = failedData[x][1];
					//送信前にDBから削除（失敗時はsendUseGmemory内で再保存）
					tdb = tFailedItemDBHelper.getWritableDatabase();
					tFailedItemDBHelper.deleteDB(tdb, Id, sendData);
					if(!sendUseGmemory(context, sendData)) {
						result = false;
					}
				}
			}
		} catch(Exception e) {
			// Any database error reports failure, which fails the surrounding sync.
			result = false;
		} finally {
			if(tdb != null) {
				tdb.close();
			}
		}
		return result;
	}
	
	/**
	 * Posts one log value off the UI thread through sendLog; the result is ignored.
	 */
	public static class SendLogAsync extends AsyncTask<String, String, Boolean> {
		String value = "";
		Context context;
		
		public SendLogAsync(Context context, String setValue) {
			value = setValue;
			this.context = context;
		}
		
		@Override
		protected Boolean doInBackground(String... arg0) {
			return sendLog(context, value);
		}

		
		@Override
		protected void onPostExecute(Boolean result) {
		}
	}
	
	/**
	 * Runs sendFailedItemDB off the UI thread and ignores its result.
	 */
	public static class SendFailedGmemoryAsync extends AsyncTask<String, String, Boolean> {
		Context context;
		
		public SendFailedGmemoryAsync(Context context) {
			this.context = context;
		}
		
		@Override
		protected Boolean doInBackground(String... arg0) {
			return sendFailedItemDB(context);
		}

		
		@Override
		protected void onPostExecute(Boolean result) {
		}
	}
	
	/**
	 * Spends G memory off the UI thread. On failure it only writes the stored rows to the debug
	 * log, because sendUseGmemory already saved the request in the failure cases that save.
	 */
	public static class SendGmemoryAsync extends AsyncTask<String, String, Boolean> {
		String params = "";
		Context context;
		
		public SendGmemoryAsync(Context context, String setParams) {
			params = setParams;
			this.context = context;
		}
		
		@Override
		protected Boolean doInBackground(String... arg0) {
			return sendUseGmemory(context, params);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!result) {

				SQLiteDatabase fdb = null;
				try {
					FailedItemDBHelper fdbH = new FailedItemDBHelper(context);
					fdb = fdbH.getWritableDatabase();
					// readDB returns the saved params strings, and each is logged.
					String[] datas = fdbH.readDB(fdb);
					for (int x = 0; x < datas.length; x++) {
						UtilsLog.printdLog(getClass().getName(),
								"FaildDataBase:" + datas[x]);
					}
				} 
				catch(Exception e) {
				}
				finally {
					if(fdb != null) {
						if(fdb.isOpen()) {
							fdb.close();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Success means only that some response body came back; its content is not checked.
	 */
	public static boolean sendLog(Context context, String value) {
		
		UtilsLog.printvLog("Log", value);
		
		String url = context.getString(R.string.top_url) + "nativeConnection/log";
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("value", value));
		//HTTP接続設定
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParams = AccessUtils.makeHttpParams(httpClient, UInfoSingleton.getInstance().getUseragent(), UInfoSingleton.getInstance().getAuthenticationKey());
		String result = Util.httpPost(nameValuePair, httpParams, httpClient, url);
		return result != null;
	}
	
	/**
	 * Posts with no form parameters, only the user agent and key carried in the HTTP params, and
	 * returns the raw body or whatever Util.httpPost gives on failure.
	 */
	public static String getHttpResponse(Context context, String url) {
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParams = AccessUtils.makeHttpParams(httpClient, UInfoSingleton.getInstance().getUseragent(), UInfoSingleton.getInstance().getAuthenticationKey());
		String result = Util.httpPost(nameValuePair, httpParams, httpClient, url);
		return result;
	}

	/**
	 * ファイルが指定ディレクトリ配下にあるかどうか
	 */
	private static boolean isInsideDir(File base, File file) {
		try {
			String basePath = base.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 画像ファイルをダウンロードしてローカルに保存する
	 */
	public static boolean downloadPngFile(Context context, String path, boolean over) {
		boolean downLoadFlag = false;
		
		//パスからファイル名を取得（top_urlまたはimg_urlで分割）
		String topUrl = context.getString(R.string.top_url);
		String[] pathParts = null;
		if(path.indexOf(topUrl) != -1) {
			pathParts = path.split(context.getString(R.string.top_url));
			// Set early so a file already cached locally reports success without any request.
			downLoadFlag = true;
		} 
		else if(path.indexOf(context.getString(R.string.img_url)) != -1) {
			pathParts = path.split(context.getString(R.string.img_url));
			downLoadFlag = true;
		}
		else {
			return false;
		}
		if (pathParts.length > 1) {
			String fileName = pathParts[1];
			// バックグランドのダウンロード
			String localPath = context.getFilesDir().getAbsolutePath() + "/" + fileName;
            
			UtilsLog.printdLog(context.getClass().getName(), "gettingbspath : " + localPath);

			// ファイル名取得
			File localFile = new File(localPath);

			if (!isInsideDir(context.getFilesDir(), localFile)) {
				return false;
			}

			// over forces a fresh download even when the file exists.
			if(over || !localFile.exists()) {
				// From here on, only a completed write or a 404 sets success.
				downLoadFlag = false;
				
				URL Url = null;
				try {
					Url = new URL(path);
				} catch (MalformedURLException e1) {
					e1.printStackTrace();
					return false;
				}
				
				// リトライ回数
				int retryCount = 3;
				// Up to three attempts; only SocketTimeoutException and IOException use up an
				// attempt. HttpURLConnection.getInputStream throws IOException for other error
				// statuses, so those are retried as well.
				while (retryCount > 0) {
					HttpURLConnection conn = null;
					try {
						conn = (HttpURLConnection) Url.openConnection();
						conn.setRequestMethod("GET");
						//タイムアウト設定
						conn.setConnectTimeout(3000);
						conn.setReadTimeout(3000);
						conn.connect();

						// ステイタスチェック
						int status = conn.getResponseCode();
						if (status != HttpURLConnection.HTTP_NOT_FOUND) {
							InputStream is = conn.getInputStream();
							
							//レスポンス正常の場合はディレクトリ作成
							localFile.getParentFile().getParentFile().getParentFile().getParentFile().mkdir();
							localFile.getParentFile().getParentFile().getParentFile().mkdir();
							localFile.getParentFile().getParentFile().mkdir();
							localFile.getParentFile().mkdir();
							
							// ファイルコピー
							FileOutputStream fos = new FileOutputStream(localPath);
							byte[] data = new byte[1024];
							int size = 0;
							boolean endFlag = false;
							// A read of 0 bytes simply loops again; only -1 ends the copy. A copy
							// cut short closes and removes its file, so no partial file is taken
							// for a finished one.
							try {
								while (!endFlag) {
									size = is.read(data);
									if (size > 0) {
										fos.write(data, 0, size);
									} else if (size == -1) {
										endFlag = true;
									}
								}
							} catch (IOException e) {
								fos.close();
								localFile.delete();
								throw e;
							}
							fos.close();

							// ダウンロード完了
							downLoadFlag = true;
							conn.disconnect();

							break;
						} else {
							// 404でも完了扱いでリトライ終了
							downLoadFlag = true;
							// A 404 ends the loop at once and still returns true even though no
							// file was written.
							retryCount = -1;
							conn.disconnect();
						}
					} catch (SocketTimeoutException e) {
						e.printStackTrace();
						// 例外だった場合のリトライ処理
						retryCount--;
					} catch (IOException e) {
						e.printStackTrace();
						// 例外だった場合のリトライ処理
						retryCount--;
					} finally {
						conn.disconnect();
					}// try
				}// while
			}
		}
		
		// false after three failed attempts.
		return downLoadFlag;
	}
	
	
	/**
	 * ファイルをダウンロードしてレスポンスコードを返す
	 */
	public static int downloadFile(Context context, String path, boolean over) {
		int responseCode = HttpURLConnection.HTTP_OK;
		//パスからファイル名を取得
		String[] pathParts = path.split(context.getString(R.string.img_url));
		if (pathParts.length > 1) {
			String fileName = pathParts[1];
			// バックグランドのダウンロード
			String localPath = context.getFilesDir().getAbsolutePath() + "/" + fileName;
            
			UtilsLog.printdLog(context.getClass().getName(), "gettingbspath : " + localPath);

			// ファイル名取得
			File localFile = new File(localPath);
			
			if (!isInsideDir(context.getFilesDir(), localFile)) {
				return HttpURLConnection.HTTP_NOT_FOUND;
			}

			if(over || !localFile.exists()) {
				URL Url = null;
				try {
					Url = new URL(path);
				} catch (MalformedURLException e1) {
					e1.printStackTrace();
					return HttpURLConnection.HTTP_NOT_FOUND;
				}
				
				// リトライ回数
				int retryCount = 3;
				while (retryCount > 0) {
					HttpURLConnection conn = null;
					try {
						conn = (HttpURLConnection) Url.openConnection();
						conn.setRequestMethod("GET");
						//タイムアウト設定
						conn.setConnectTimeout(3000);
						conn.setReadTimeout(3000);
						conn.connect();

						// ステイタスチェック
						responseCode = conn.getResponseCode();
						// Any status other than 404, including 200, goes on to read the body; the
						// returned value is the server's actual status.
						if (responseCode != HttpURLConnection.HTTP_NOT_FOUND) {
							InputStream is = conn.getInputStream();
							
							// getContentLength is -1 when the server sends no length; that case is
							// reported as 404 and not retried, because the whole body is read into
							// one array of the declared size.
							if(conn.getContentLength() >= 0) {
								final byte [] data =new byte [conn.getContentLength()];
								final DataInputStream dis =new DataInputStream(is);
								dis.readFully(data);
	
								// レスポンス正常の場合はディレクトリ作成
								localFile.getParentFile().getParentFile().getParentFile()
												.mkdir();
								// Only three ancestor levels are created here, one fewer than in
								// downloadPngFile.
								localFile.getParentFile().getParentFile().mkdir();
								localFile.getParentFile().mkdir();

								// ファイルコピー
								final FileOutputStream out =new FileOutputStream(localPath);
								out.write(data);
								out.close();
		
								// ダウンロード完了
								conn.disconnect();
								break;
							} else {
								// 取得失敗
								responseCode =HttpURLConnection.HTTP_NOT_FOUND;
								// リトライ終了
								retryCount = -1;
								conn.disconnect();
							}

						} else {
							// リトライ終了
							retryCount = -1;
							// connectionをきる
							conn.disconnect();
						}

					} catch (SocketTimeoutException e) {
						e.printStackTrace();
						// 例外だった場合のリトライ処理
						retryCount--;
						responseCode = HttpURLConnection.HTTP_NOT_FOUND;
					} catch (IOException e) {
						e.printStackTrace();
						// 例外だった場合のリトライ処理
						retryCount--;
						responseCode = HttpURLConnection.HTTP_NOT_FOUND;
					} finally {
						conn.disconnect();
					}// try
				}// while
			}
		}
		return responseCode;
	}

	@Override
    public void activityfinish()
	{
        if(mLogEnable) {
            //ログ送信
            try {
                String sendResult = ResultURL;
                String searchStr = "/tutorial/battleResult";
                // Tutorial results carry a longer prefix, so the tutorial form is stripped when
                // present and the plain form otherwise.
                if(sendResult.indexOf(searchStr) != -1) {
                    String nowStr =getString(R.string.top_url) + "tutorial/battleResult?";
                    sendResult = sendResult.replace(nowStr, "");
                }
                else {
                    sendResult = sendResult.replace(getString(R.string.top_url) + "battleResult?", "");
                }
                UtilsLog.printvLog("log", "ResultURL = " + sendResult);
                //最後に改ざんチェック用のハッシュを付ける
                SendLogAsync mSendLogAsync = new SendLogAsync(this, sendResult + ",avatardrive" + "," + CryptUtils.crypt(sendResult + ",avatardrive"));
                mSendLogAsync.execute();
            } catch(Exception e) {
            }
        }
		// The caller receives the result URL under RESULT_URL and the marker text "battleResult"
		// under SUB_FORM_TEXT.
		Intent intent = new Intent();
		String text = "battleResult";
		
		UtilsLog.printvLog("battleResult", "ResultURL:" + ResultURL);
		
	    intent.putExtra("SUB_FORM_TEXT", text);
	    intent.putExtra("RESULT_URL", ResultURL);
        
        setResult(RESULT_OK, intent);
        finish();
	}
    
	
	/**
	 * ResultURLをC++から渡す
	 */
	@Override
	public void setResultUrl(String Url) {
		String sendUrl = "";
		String sendParam = "";
		String getTopUrl = getString(R.string.top_url);
		
		String tUrl = getTopUrl.substring(0,getTopUrl.length() - 1);
		UtilsLog.printvLog("log", "domain=" + tUrl);
		
		String t_url = Url;
		t_url = t_url.replace("[domain]", tUrl);
        
        // \Q?\E quotes the question mark so split treats it literally; only the first two pieces
        // are kept, so text after a second "?" is dropped.
        String[] UrlArray = t_url.split("\\Q?\\E");
		if(UrlArray.length > 1) {
			sendUrl = UrlArray[0];
			sendParam = UrlArray[1];
			String tHash = null;
			try {
				//パラメータのハッシュ
				tHash = CryptUtils.crypt(sendParam + ",YOUR_HASH_SALT");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// If crypt throws, the query is sent without k; a URL with no "?" is stored with the
			// domain substituted but no k.
			if(tHash != null) {
				sendParam = sendParam + "&k=" + tHash;
			}
			t_url = sendUrl + "?" + sendParam;
		}
		
		ResultURL = t_url;
	}
	
	/**
	 * BattleLogをC++から渡す
	 */
	@Override
	public void battleLogAppend(String data) {
		// Prefixes each line with local time, with no zero padding, so minute 5 prints as "5".
		// MONTH is zero-based in Calendar, hence the +1.
		if (mBattleLogFile != null) {
			String logData = data;
			Calendar tCalender = Calendar.getInstance();
			logData = "[" + tCalender.get(Calendar.YEAR) + "/"
					+ (tCalender.get(Calendar.MONTH)+1) + "/" + tCalender.get(Calendar.DAY_OF_MONTH)
					+ " " + tCalender.get(Calendar.HOUR_OF_DAY) + ":"
					+ tCalender.get(Calendar.MINUTE) + ":"
					+ tCalender.get(Calendar.SECOND) + "]" + logData;

			// 端末のメモリを調べる
			if (logData.indexOf("[mem]") != -1) {
				ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
				ActivityManager.MemoryInfo tMemoryInfo = new ActivityManager.MemoryInfo();
				activityManager.getMemoryInfo(tMemoryInfo);
				long tAvailMem = tMemoryInfo.availMem;
				logData = logData.replace("[mem]", "availMem " + (tAvailMem / 1024) + "[KB]");
			}
			
			appendBattleLog(mBattleLogFile, logData);
		}
	}

	/**
	 * BattleLogをファイル出力するメソッド
	 */
	private void appendBattleLog(File file, String data) {
		// Creates missing directories and the file, then appends one line per call, opening and
		// closing the writer each time. If the file cannot be created the line is dropped after
		// printing the error.
		if (file != null) {
			file.getParentFile().mkdirs();
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
			}
			if (file.isFile() && file.canWrite()) {
				try {
					FileWriter filewriter = new FileWriter(file, true);
					filewriter.write(data + "\n");
					filewriter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Pairs with the keep-screen-on flag added in onCreate.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

    /**
     * WebView.onResume is looked up by reflection, so a missing method surfaces as an exception
     * printed here rather than a linking error; pauseWebView works the same way for onPause.
     */
    public void resumeWebView() {
        try {
            WebView.class.getMethod("onResume").invoke(childwebview);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    public void pauseWebView() {
        try {
            WebView.class.getMethod("onPause").invoke(childwebview);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
	@Override
	public void setDispatchFlag(String setFlag) {
		// Only the exact string "true" enables touch blocking; any other value lets touches
		// through.
		mDispatchFlag = setFlag.equals("true");
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While mDispatchFlag is true, every touch is reported as handled without being passed to
		// the views.
		if(mDispatchFlag) {
			return true;
		} 
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Returns false without calling super, so no key event reaches the views or the activity's
		// key handlers.
		return false;
	}
    
}
