/*
 * Bridges a WebView's JavaScript to native sound and UI control. Page script calls the
 * @JavascriptInterface methods: some play sound effects through one shared SoundPool, and others
 * forward to the onHttpJScriptInterFace callback given at construction. Built-in effects load in
 * the constructor. Other effect paths are downloaded into the app's files directory by
 * DownloadEffect on first request, then played once loaded. SE and voice volumes persist in the
 * "pref" SharedPreferences, and mute flags gate playback. The host forwards lifecycle calls to
 * onResume, onPause, onDestroy and release.
 */
package jp.co.misarel.avatardrive.lib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.JavascriptInterface;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.brisarex.android.libs.UtilsLog;
import jp.co.misarel.avatardrive.R;
import jp.co.misarel.avatardrive.activity.QuestBattleActivity;

public class HttpJScript {

	/** 次に再生する音楽のボリューム設定値 */
	static final float DEFAULT_SEVOLUME = 0.6f; //default 0.6
	static final float DEFAULT_VOICEVOLUME = 0.6f; //default 0.6
	/**
	 * These start at the defaults, and the constructor then overwrites them with the saved
	 * preference values.
	 */
	public float mDefaultSEVolume = DEFAULT_SEVOLUME;
	public float mDefaultVoiceVolume = DEFAULT_VOICEVOLUME;

	/**
	 * When true the sound is muted; the flag is set when the page sends "0".
	 */
	public boolean mSEMuted = false;
	public boolean mVOICEMuted = false;


	/**
	 * Holds the last URL passed in by PutUrl.
	 */
	public String mPutUrl = Constant.BLANK;
	private SoundPool mSp;
	/**
	 * Maps effect names or downloaded paths to SoundPool sound IDs; the value -1 marks a download
	 * still in progress. DownloadEffect changes it off the bridge thread.
	 */
	private ConcurrentHashMap<String,Integer> mSpMap;
	/**
	 * Maps a sound ID to the stream ID of its looping playback, so that seStop can stop that
	 * stream.
	 */
	private HashMap<Integer,Integer> mSpMap_stream;

	private MediaPlayer mSe;
	private onHttpJScriptInterFace mOnHttpJScriptInterFace;
	private SharedPreferences pref;

	private Context mContext;

	private MediaPlayer mBgm;
	private MediaPlayer mJingle;
	private int mPlayingEventBgmId = -1;	/* 如何なるイベントもセットされていない状態を-1で表す */
	private boolean isLoopJingle = false;

	private static enum BgmId
	{
		TOP,
		DEFAULT;

		BgmId(){}
	}

	//コンストラクタ
	public HttpJScript( Context context, onHttpJScriptInterFace listener){
		mContext = context;
		mOnHttpJScriptInterFace = listener;
		
        //sound pool効果音の作成
        mSp = new SoundPool( 26, AudioManager.STREAM_MUSIC, 0);
        mSpMap = new ConcurrentHashMap<String, Integer>();
        mSpMap.put("kettei", mSp.load(mContext, R.raw.kettei, 1));
        mSpMap.put("cancel", mSp.load(mContext, R.raw.cancel, 1));
        mSpMap.put("playloopse", mSp.load(mContext, R.raw.playloopse, 1));
        mSpMap.put("playsegatyaenergy", mSp.load(mContext, R.raw.playsegatyaenergy, 1));
        mSpMap.put("playsegatyaget", mSp.load(mContext, R.raw.playsegatyaget, 1));
        mSpMap.put("playserareget", mSp.load(mContext, R.raw.playserareget, 1));
        mSpMap.put("playsegatyamemori", mSp.load(mContext, R.raw.playsegatyamemori, 1));
        mSpMap.put("avataropen", mSp.load(mContext, R.raw.avataropen, 1));
        mSpMap.put("playgetcoin", mSp.load(mContext, R.raw.playgetcoin, 1));
        mSpMap.put("playselogin", mSp.load(mContext, R.raw.playselogin, 1));
        
        mSpMap_stream = new HashMap<Integer,Integer>();
        
        //pref
        pref = mContext.getSharedPreferences("pref", Activity.MODE_PRIVATE);
        // Reads the saved volumes, falling back to 0.6 when none has been stored.
        mDefaultSEVolume = pref.getFloat("seVolume", DEFAULT_SEVOLUME);
        mDefaultVoiceVolume = pref.getFloat("voiceVolume", DEFAULT_VOICEVOLUME);
	}


	@JavascriptInterface
	public void setSEVolume_pref( float num )
	{
		// Updates the value used by later plays, then persists it; commit writes synchronously on
		// the calling thread.
		mDefaultSEVolume = num;
		if( pref == null )
		{
			pref = mContext.getSharedPreferences("pref", Activity.MODE_PRIVATE);
		}
        SharedPreferences.Editor edit_pref = pref.edit();
        edit_pref.putFloat("seVolume", mDefaultSEVolume);
        edit_pref.commit();
	}

	@JavascriptInterface
	public void setVOICEVolume_pref( float num )
	{
		mDefaultVoiceVolume = num;
		if( pref == null )
		{
			pref = mContext.getSharedPreferences("pref", Activity.MODE_PRIVATE);
		}
        SharedPreferences.Editor edit_pref = pref.edit();
        edit_pref.putFloat("voiceVolume", mDefaultVoiceVolume);
        edit_pref.commit();
	}

	@JavascriptInterface
	public void playOKSE1(){
		// The Integer from the map is auto-unboxed into seStart.
		seStart(mSpMap.get("kettei"));
		Log.d("sound","playOKSE1");
	}

	@JavascriptInterface
	public void playChancelSE1(){
		seStart(mSpMap.get("cancel"));
		Log.d("sound","playChancelSE1");
	}

	@JavascriptInterface
	public void playSEGatyaGet(){
		seStart(mSpMap.get("playsegatyaget"));
	}

	@JavascriptInterface
	public void playSERareGet(){
		seStart(mSpMap.get("playserareget"));
	}

	@JavascriptInterface
	public void playSEGatyaEnergy(){
		seStart(mSpMap.get("playsegatyaenergy"));
	}

	@JavascriptInterface
	public void playSEGatyaMemori(){
		seStart(mSpMap.get("playsegatyamemori"));
	}

	@JavascriptInterface
	public void playSEStart(){
		seStart(mSpMap.get("avataropen"));
	}

	@JavascriptInterface
	public void playSECoinGet(){
		seStart(mSpMap.get("playgetcoin"));
	}

	@JavascriptInterface
	public void playSELogin(){
		seStart(mSpMap.get("playselogin"));
	}

	@JavascriptInterface
	public void playLoopSE(){
		// Plays with infinite looping and records the stream so that stopLoopSE can stop it.
		seStart_loop(mSpMap.get("playloopse"));
	}

	@JavascriptInterface
	public void stopLoopSE(){
		seStop(mSpMap.get("playloopse"));
	}

	@JavascriptInterface
	public void NativeParamGet() {
		mOnHttpJScriptInterFace.NativeParamGet();

	}

	@JavascriptInterface
	public void nativeInfoEnabled() {
		mOnHttpJScriptInterFace.nativeInfoEnabled();
	}

	@JavascriptInterface
	public void nativeInfoDisabled() {
		mOnHttpJScriptInterFace.nativeInfoDisabled();
	}

	@JavascriptInterface
	public void btnQuestOnlyEnabled() {
		mOnHttpJScriptInterFace.btnQuestOnlyEnabled();
	}

	@JavascriptInterface
	public void btnGatyaOnlyEnabled() {
		mOnHttpJScriptInterFace.btnGatyaOnlyEnabled();
	}

	@JavascriptInterface
	public void btnDisabled() {
		mOnHttpJScriptInterFace.btnDisabled();
	}

	@JavascriptInterface
	public void btnEnabled() {
		mOnHttpJScriptInterFace.btnEnabled();
	}

	@JavascriptInterface
	public void stopBGM() {
		mOnHttpJScriptInterFace.stopBGM();
	}

	@JavascriptInterface
	public void OnOffChangeBGM(String mute) {
		mOnHttpJScriptInterFace.OnOffChangeBGM(mute);
		OnOffChangeSE(mute);
		OnOffChangeVOICE(mute);
	}

	@JavascriptInterface
	public void OnOffChangeSE(String mute) {
		// "0" mutes and any other string unmutes; a null argument throws.
		mSEMuted = mute.equals("0");
	}

	@JavascriptInterface
	public void OnOffChangeVOICE(String mute) {
		mVOICEMuted = mute.equals("0");
	}

	@JavascriptInterface
	public void setDefaultBGM(String url){
		mOnHttpJScriptInterFace.setDefaultBGM(url);
	}

	@JavascriptInterface
	public void setBGMVolume(String vol){
		mOnHttpJScriptInterFace.setBGMVolume(vol);
	}

	@JavascriptInterface
	public void setSEVolume(String vol){
		// Takes a percentage string, so "60" becomes 0.6; a non-numeric string throws
		// NumberFormatException.
		setSEVolume_pref( Float.parseFloat(vol)/100 );
	}

	@JavascriptInterface
	public void setVoiceVolume(String vol){
		setVOICEVolume_pref( Float.parseFloat(vol)/100 );
	}

	@JavascriptInterface
	public void PutUrl(String url) {
		mPutUrl = url;
	}
	@JavascriptInterface
	public void OverrideUrl(String url) {
		mOnHttpJScriptInterFace.OverrideUrl(url);
	}

	@JavascriptInterface
	public void setNativeMode() {
		mOnHttpJScriptInterFace.setNativeMode();
	}

	@JavascriptInterface
	public void desableLoadingAnime() {
		mOnHttpJScriptInterFace.desableLoadingAnime();
	}

	@JavascriptInterface
	public void btnOnlyEnabled(String str) {
		mOnHttpJScriptInterFace.btnOnlyEnabled(str);
	}

	private void setBgmVolume(float leftVolume, float rightVolume)
	{
		if(mBgm != null)
		{
			mBgm.setVolume(leftVolume, rightVolume);
		}
	}

	private void seStart(int soundId)
	{
    	seStart(soundId,false);
	}

	/**
	 * isVC chooses the voice volume and mute over the SE ones. Both paths play once (loop 0) at
	 * normal rate.
	 */
	private void seStart(int soundId, boolean isVC)
	{
		if(!(isVC ? mVOICEMuted : mSEMuted))
		{
			if(isVC==true)
			{
	        mSp.play(soundId, mDefaultVoiceVolume,mDefaultVoiceVolume, 0, 0, 1.0f);
			}
			else
			{
			mSp.play(soundId, mDefaultSEVolume,mDefaultSEVolume, 0, 0, 1.0f);
			}
		}
	}

	@JavascriptInterface
	public void effectStart(String path)
	{
		// Paths containing "vc" count as voice and obey the voice mute; all others obey the SE
		// mute. The first request for a path starts a download, stores -1 and plays nothing.
		// Requests made while the value is -1 are ignored, as is one whose failed download has
		// just removed its marker. Once DownloadEffect succeeds it calls effectStart again, and
		// that call plays the sound.
		if( path.indexOf("vc")!=-1 )
		{
			if(!mVOICEMuted)
			{
				if( !mSpMap.containsKey( path )  )
				{
		        	//sound fileのダウンロード
			        mSpMap.put( path , -1 );
			        new DownloadEffect( path ).execute();
				}
				else
				{
					int soundid= mSpMap.getOrDefault( path, -1 );
					if(soundid==-1)
					{//ダウンロード中は何もしない
						
					}
					else
					{
						seStart(mSpMap.get( path ),true);
					}
		        }
			}
		}
		else
		{
			if(!mSEMuted)
			{
				if( !mSpMap.containsKey( path )  )
				{
		        	//sound fileのダウンロード
			        mSpMap.put( path , -1 );
			        new DownloadEffect( path ).execute();
				}
				else
				{
					int soundid= mSpMap.getOrDefault( path, -1 );
					if(soundid==-1)
					{//ダウンロード中は何もしない
						
					}
					else
					{
						seStart(mSpMap.get( path ));
					}
		        }
		    }
		}
	}

	private void seStart_loop(int soundId)
	{
		if(!mSEMuted)
		{
	        // A loop count of -1 repeats forever, and a returned stream ID of 0 means play failed,
	        // so only real streams are recorded, each after stopping the loop it replaces.
	        int streamId = mSp.play(soundId, mDefaultSEVolume,mDefaultSEVolume, 0, -1, 1.0f);
	        if(streamId!=0)
	        {
	            seStop(soundId);
	            mSpMap_stream.put(soundId, streamId);
	        }
        }
	}

	private void seStop(int soundId)
	{
        // If no looping stream was recorded for this sound, nothing is stopped.
        Integer streamId = mSpMap_stream.get(soundId);
        if(streamId!=null)
        {
            mSp.stop(streamId);
	        mSpMap_stream.remove(soundId);
        }
	}

	private void bgmStart() {
		mBgm.start();
	}

	public void onResume() {
		// Resumes the BGM only if a player exists.
		if (mBgm != null) mBgm.start();		// BGMを再生
	}

	public void onPause() {
		if (mBgm != null) mBgm.pause();
	}

	/**
	 * onStopを経由してからonDestroy呼ばれるので、メモリリーク対策として可能であればreleaseする
	 */
	public void onDestroy() {
		if (mBgm != null)
		{
			mBgm.stop();
			mBgm.release();
			mBgm = null;
		}
	}

	/**
	 * Stops and resets a player only when it is playing, then always releases it and clears the
	 * field. The jingle's state check is wrapped in a try block because isPlaying can throw
	 * IllegalStateException. The sound pool of the effects is released as well.
	 */
	public void release() {
		// 複数の再生タイミングがあり得るので、まとめてreleaseメソッドを用意しておく
		if (mBgm != null) {
			if (mBgm.isPlaying()) {
				mBgm.stop();
				mBgm.reset();
			}
			mBgm.release();
			mBgm = null;
		}
		if (mJingle != null) {
			try {
				if (mJingle.isPlaying()) {
					mJingle.stop();
					mJingle.reset();
				}
			} catch (IllegalStateException e) {
			}
			mJingle.release();
			mJingle=null;
		}
		mSp.release();
	}

	@JavascriptInterface
	public void setHuntEndPushTimer(String endTime, String strMessage) {
		// Skips the call when no callback was supplied.
		if (mOnHttpJScriptInterFace!=null) {
			UtilsLog.printdLog("HttpJScript", "setHuntEndPushTimer{"+endTime+","+strMessage+")");

			mOnHttpJScriptInterFace.setHuntEndPushTimer( endTime, strMessage);
		}
	}


	public class DownloadEffect extends AsyncTask<Void, Integer, Boolean> {
		String m_Path;

        public DownloadEffect(String path) {
        	m_Path= path;
        }

        @Override
        protected void onPreExecute() {
        }

        /**
         * Runs off the UI thread. The URL drops the first character of the path, so paths are
         * expected to start with "/": for example, "/se/a.ogg" becomes img_url + "se/a.ogg".
         */
        @Override
        protected Boolean doInBackground(Void... params) {

            String m_url;

            // A path that resolves outside the files directory has its -1 marker removed and is
            // never fetched.
            if( !isInsideFilesDir( m_Path ) )
            {
            	mSpMap.remove(m_Path);
            	return false;
            }

            //URLの組み立て
            m_url =   mContext.getString( R.string.img_url )
            			+ m_Path.substring( 1, m_Path.length());

            //ダウンロード
            if( QuestBattleActivity.downloadPngFile( mContext, m_url, false)==true )
            {
	           	// The real sound ID is stored before the check below. The code then test-plays at
	           	// volume 0 up to 10 times, 100 ms apart (about 1 s), and stops at the first
	           	// non-zero stream ID, which confirms the load. On timeout the ID stays in the map,
	           	// so later requests will play it.
	           	int soundid= mSp.load( mContext.getFilesDir().getAbsolutePath()+"/"+m_Path, 1);
	           	mSpMap.put( m_Path , soundid );
	        	//再生成功確認
	        	int loadcount=10;
	        	while(loadcount>0)
	        	{
		           	if(mSp.play(soundid, 0, 0, 0, 0, 1.0f)!=0)
		           	{
		           		return true;
		           	}
		        	loadcount--;
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
	        	}
            	return false;
            }
            else
            {
            	// Removing the -1 marker lets the next effectStart retry the download.
            	mSpMap.remove(m_Path);
            	return false;
	       	 }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the UI thread. The map now holds the real ID, so effectStart plays the sound
            // instead of downloading it again.
            if(result==true)
            {
           		effectStart(m_Path);
        	 }
        }

        /**
         * Canonical paths resolve ".." and links. The target must lie strictly under the base
         * followed by a separator, so "../x" and the base itself are rejected, while "/se/a.ogg"
         * resolves to files/se/a.ogg and is accepted.
         */
        private boolean isInsideFilesDir(String path) {
            try {
                File base = mContext.getFilesDir().getCanonicalFile();
                File target = new File(base, path).getCanonicalFile();
                return target.getPath().startsWith(base.getPath() + File.separator);
            } catch (IOException e) {
                return false;
            }
        }
	}

	/**
	 * The host implements these; most JavaScript calls above forward to them unchanged.
	 */
	public interface onHttpJScriptInterFace {
	    public void NativeParamGet();
	    public void nativeInfoEnabled();
	    public void nativeInfoDisabled();
	    public void btnQuestOnlyEnabled();
	    public void btnGatyaOnlyEnabled();
	    public void btnEnabled();
	    public void stopBGM();
	    public void OnOffChangeBGM( String mute );
	    public void setDefaultBGM( String url);
	    public void setBGMVolume( String num );
	    public void OverrideUrl( String url );
	    public void btnDisabled();
	    public void setNativeMode();
	    public void desableLoadingAnime(); // ローディング（bws-loadingフラグがついている）を見えなくする
	    public void btnOnlyEnabled(String str);
	    public void setHuntEndPushTimer(String endTime, String strMessage);
	    public void partyTrackTrackingEvent(String eventName);
	}

	@JavascriptInterface
	public void  partyTrackTrackingEvent(String eventName){
		if (mOnHttpJScriptInterFace!=null) {
			mOnHttpJScriptInterFace.partyTrackTrackingEvent(eventName);
		}
	}

	/**
	 * 音源の準備が完了したらセットしておくリスナー ボリューム変化と完了リスナーを設定して再生する
	 */
	MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
		// Lowers any playing BGM to 0.2 while this sound plays, and attaches the listener that
		// restores it.
		@Override
		public void onPrepared(MediaPlayer mp) {

			// 再生中のBGMのボリュームを下げる
			setBgmVolume(0.2f, 0.2f);

			mp.setOnCompletionListener(mCompletionListener);
			mp.start();
		}
	};

	/**
	 * 音源再生の完了でやっておきたいことを入れたリスナー
	 */
	MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			// Restores full BGM volume and releases the finished player, so that player cannot be
			// reused.
			setBgmVolume(1f, 1f);
			mp.release();
		}
	};
}
