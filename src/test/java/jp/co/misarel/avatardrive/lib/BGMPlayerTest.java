/*
 * Checks the background music player under Robolectric. Starting the track already playing keeps
 * the same MediaPlayer. A start after a stop resumes the stopped player rather than switching
 * tracks. Mute and volume outlive the player that set them, since a new player reads them back.
 */
package jp.co.misarel.avatardrive.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.media.MediaPlayer;

import jp.co.misarel.avatardrive.activity.AppRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BGMPlayerTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		AppRunner.setUpHost();
	}

	@Test
	public void aTrackStartsOnceAndResumesAfterAStop() {
		BGMPlayer music = new BGMPlayer(app);
		music.BGMStart(BGMPlayer.BGMNUMBER_MAIN);
		MediaPlayer playing = music.BGMPlayer;
		assertTrue(playing.isPlaying());
		assertEquals(BGMPlayer.BGMNUMBER_MAIN, music.NowBGMNumber);

		music.BGMStart(BGMPlayer.BGMNUMBER_MAIN);
		assertSame(playing, music.BGMPlayer);

		music.BGMStop();
		assertFalse(playing.isPlaying());
		// Asking for the opening track after a stop is expected to resume the stopped main track,
		// so both the player object and NowBGMNumber stay as they were.
		music.BGMStart(BGMPlayer.BGMNUMBER_OP);
		assertSame(playing, music.BGMPlayer);
		assertTrue(playing.isPlaying());
		assertEquals(BGMPlayer.BGMNUMBER_MAIN, music.NowBGMNumber);

		music.BGMStop();
		// Called with no argument, MusicMuteble toggles the flag: here it goes from unmuted to
		// true, and the test then expects the player still to be playing.
		assertTrue(music.MusicMuteble());
		assertTrue(playing.isPlaying());
	}

	@Test
	public void muteAndVolumeAreKeptForTheNextPlayer() {
		BGMPlayer music = new BGMPlayer(app);
		music.setBGMVolume(0.3f);
		music.MusicMuteble(true);

		BGMPlayer next = new BGMPlayer(app);
		assertTrue(next.MuteFlag);
		assertEquals(0.3f, next.mDefaultVolume, 0.0001f);
		// A player built muted stays silent when started; MusicMuteble() then turns mute off,
		// starts playback and stores bgmMute false in the pref preferences.
		next.BGMStart(BGMPlayer.BGMNUMBER_MAIN);
		assertFalse(next.BGMPlayer.isPlaying());

		assertFalse(next.MusicMuteble());
		assertTrue(next.BGMPlayer.isPlaying());
		assertFalse(app.getSharedPreferences("pref", 0).getBoolean("bgmMute", true));
	}
}
