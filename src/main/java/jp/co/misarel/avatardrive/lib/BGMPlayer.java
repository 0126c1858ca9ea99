/*
 * Plays looping background music from asset files named by an integer track number, and saves the
 * mute flag, the volume and the menu track number in the "pref" preferences. BGMStart either
 * resumes a track paused by BGMStop or switches tracks by releasing the current MediaPlayer and
 * building a new one. StopFlag, NowBGMNumber, LoadBGMNumber and MuteFlag carry that state between
 * calls. run performs a similar reload of LoadBGMNumber and is meant to run on a thread.
 */
package jp.co.misarel.avatardrive.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

public class BGMPlayer implements Runnable, MediaPlayer.OnErrorListener {

	/**
	 * Track 0 maps to no file, so loading it leaves an empty player and no music.
	 */
	public static final int BGMNUMBER_NONE = 0;
	public static final int BGMNUMBER_OP = 1000;
	public static final int BGMNUMBER_MAIN = 1001;
	public static final float DEFAULT_VOLUME = 0.5f;

	public int NowBGMNumber = BGMNUMBER_NONE;
	public int LoadBGMNumber = BGMNUMBER_NONE;
	public boolean StopFlag = false;
	public boolean MuteFlag = false;
	
	float vol = DEFAULT_VOLUME;
	public float mDefaultVolume = DEFAULT_VOLUME;
	
	// bgmプレイヤー
	MediaPlayer BGMPlayer;

	Context mContext;
	Thread fout = null;
	public int DefaultBGMNumber = BGMNUMBER_MAIN;

	private SharedPreferences pref;
	
	public BGMPlayer(Context context) {
		mContext = context;
		BGMPlayer = new MediaPlayer();
		BGMPlayer.setOnErrorListener(this);
		try {
			BGMPlayer.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		pref = mContext.getSharedPreferences("pref", Context.MODE_PRIVATE);
		// Mute is applied before the saved volume is read, so at this point an unmuted player uses
		// DEFAULT_VOLUME; the saved volume takes effect when BGMStart next loads a track.
		MusicMuteble(pref.getBoolean("bgmMute", false));
		mDefaultVolume = pref.getFloat("bgmVolume", DEFAULT_VOLUME);
		DefaultBGMNumber = pref.getInt("menuBgmNumber", BGMNUMBER_MAIN);
	}

	public void setDefaultBGMNumber(String number){
		// A string that is not an integer throws NumberFormatException here, before anything is
		// saved.
		DefaultBGMNumber = Integer.valueOf(number);
		if(pref==null){
			pref = mContext.getSharedPreferences("pref", Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("menuBgmNumber", DefaultBGMNumber);
		editor.commit();
	}
	
	public void BGMStart(int NextBGMNumber) {
		// After BGMStop this resumes the paused track whatever number is passed; for example,
		// stopping during 1000 and then calling BGMStart(1001) resumes 1000.
		if (StopFlag) {
			BGMPlayer.start();
			StopFlag = false;
		} else {
			// Asking for the track already loaded does nothing, so repeated calls never restart
			// the music.
			if (NowBGMNumber != NextBGMNumber) {
				LoadBGMNumber = NextBGMNumber;
				if(BGMPlayer.isPlaying()){
					BGMPlayer.stop();
				}
				if (!StopFlag) {
					if (BGMPlayer != null) {
						if (BGMPlayer.isPlaying()) {
							BGMPlayer.stop();
						}
					}
					if (BGMPlayer != null) {
						BGMPlayer.release();
					}
					BGMPlayer = null;

					// When the number is 0 or the asset is missing, assets is null and a fresh
					// empty player stays silent, but NowBGMNumber still records the requested
					// number.
					AssetFileDescriptor assets = getBGMFile(LoadBGMNumber);
					BGMPlayer = new MediaPlayer();
					if (assets != null) {
						try {
							BGMPlayer.setDataSource(assets.getFileDescriptor(),
									assets.getStartOffset(), assets.getLength());
							assets.close();
							BGMPlayer.prepare();
							BGMPlayer.setLooping(true);
							BGMPlayer.seekTo(0);
							vol = mDefaultVolume;
							BGMPlayer.setVolume(vol, vol);
							// While muted, the track is prepared and looping but not started.
							if (!MuteFlag)
								BGMPlayer.start();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					NowBGMNumber = LoadBGMNumber;
				}
			}
		}
	}

	private void BGMReStart() {
		// With StopFlag set and the current number passed, BGMStart reloads nothing and starts the
		// player: a track paused by BGMStop resumes, and one loaded while muted starts once
		// unmuted.
		if (!MuteFlag && NowBGMNumber != BGMNUMBER_NONE) {
			StopFlag = true;
		}
		BGMStart(NowBGMNumber);
	}

	public void Destroy(){
		if (BGMPlayer != null) {
			BGMPlayer.stop();
			BGMPlayer.release();
			// After Destroy the instance holds no player.
			BGMPlayer = null;
		}
	}
	public boolean MusicMuteble(boolean mute) {
		if (!mute) {
			vol = mDefaultVolume;
		} else {
			vol = 0;
		}
		MuteFlag = mute;
		BGMPlayer.setVolume(vol, vol);
		// Through BGMReStart, changing mute also resumes a track paused by BGMStop, at the new
		// volume, and unmuting starts a track loaded while muted.
		BGMReStart();
		setPrefMute(MuteFlag);
		return MuteFlag;
	}

	/**
	 * Toggles mute: for example, MuteFlag false sets the volume to 0 and returns true.
	 */
	public boolean MusicMuteble() {
		if (MuteFlag) {
			vol = mDefaultVolume;
		} else {
			vol = 0;
		}
		MuteFlag =!MuteFlag;
		BGMPlayer.setVolume(vol, vol);
		BGMReStart();
		setPrefMute(MuteFlag);
		return MuteFlag;
	}

	public void setPrefMute(boolean mute){
		pref = mContext.getSharedPreferences("pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("bgmMute", mute);
		editor.commit();
	}
	
	public void setBGMVolume(float value){
		mDefaultVolume = value;
		// Applies the new volume to the current player at once unless muted, and saves it for
		// later tracks.
		if (!MuteFlag)
			BGMPlayer.setVolume(mDefaultVolume,mDefaultVolume);
		if(pref==null){
			pref = mContext.getSharedPreferences("pref", Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor editor = pref.edit();
		editor.putFloat("bgmVolume", mDefaultVolume);
		editor.commit();
	}
	public void BGMStop() {
		StopFlag = true;
		BGMPlayer.pause();
	}

	private AssetFileDescriptor getBGMFile(int BGMNumber) {
		AssetFileDescriptor assets = null;
		if (BGMNumber == BGMNUMBER_NONE) {
			assets = null;
		} else {
			try {
				// The number is zero-padded to four digits: 1000 opens "bgm1000.ogg" and 5 opens
				// "bgm0005.ogg".
				assets = mContext.getAssets().openFd(String.format("bgm%04d.ogg", BGMNumber));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return assets;
	}

	@Override
	public void run() {
		try {
			BGMPlayer.pause();
			// When BGMStop paused the music, run leaves the player paused and loads nothing.
			if (!StopFlag) {
				BGMPlayer.release();
				BGMPlayer = new MediaPlayer();
				AssetFileDescriptor assets = getBGMFile(LoadBGMNumber);
				if (assets != null) {
					try {
						BGMPlayer.setDataSource(assets.getFileDescriptor(), assets.getStartOffset(), assets.getLength());
						assets.close();
						BGMPlayer.setLooping(true);
						BGMPlayer.prepare();
						BGMPlayer.seekTo(0);
						BGMPlayer.setVolume(vol, vol);
						if (!MuteFlag) {
							vol = mDefaultVolume;
							BGMPlayer.setVolume(vol, vol);
							BGMPlayer.start();
						}
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// NowBGMNumber is updated even if loading failed, so a later BGMStart with the same
			// number will not retry.
			NowBGMNumber = LoadBGMNumber;
		}
	}

	// OnErrorListenerメソッド
	public boolean onError(MediaPlayer mp, int what, int extra){
			// Returning false reports the error as unhandled; nothing else is done here.
			return false;
	}

}
