/*
 * Keeps the music stream muted while the phone is in vibrate mode, as long as the "enable_sm"
 * setting in the "pref" preferences is on (it defaults to on). onReceive reacts to
 * ringer-mode-change broadcasts. The static getter reads the setting, and the setter stores the
 * value given and then applies the mute state to the current ringer mode at once.
 */
package jp.co.misarel.avatardrive.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;

public class SilentModeBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		if (!intent.getAction().equals(AudioManager.RINGER_MODE_CHANGED_ACTION)) {
			return;
		}

		SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
		boolean isSilent = pref.getBoolean("enable_sm", true);

		// This if has no braces and governs the whole if/else below, so when the setting is off a
		// ringer change leaves the music stream untouched.
		if (isSilent)

			if (intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE, -1) == AudioManager.RINGER_MODE_VIBRATE) {
				AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				am.setStreamMute(AudioManager.STREAM_MUSIC, true);
			}
			else if (intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE, -1) != AudioManager.RINGER_MODE_VIBRATE) {
				AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				am.setStreamMute(AudioManager.STREAM_MUSIC, false);
			}
	}

	public static boolean getSilentModeEnable(Context context) {
		SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
		return pref.getBoolean("enable_sm", true);
	}

	public static void setSilentModeEnable(Context context, boolean enable) {
		SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("enable_sm", enable);
		editor.commit();
		AudioManager am;
		// With the setting on, music is muted in vibrate mode and unmuted otherwise; turning it
		// off unmutes music muted in vibrate mode.
		if (getSilentModeEnable(context)) {
			am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			if (am.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
				am.setStreamMute(AudioManager.STREAM_MUSIC, true);
			}
			else {
				am.setStreamMute(AudioManager.STREAM_MUSIC, false);
			}
		}
		else {
			am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			if (am.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
				am.setStreamMute(AudioManager.STREAM_MUSIC, false);
			}
		}
	}
}
