/*
 * Checks the sound side of the page's script bridge: effect and voice volumes given as percent
 * strings, the effects mute switch, and effects fetched from a local GameServer into the app's
 * files folder. Sounds are observed through Robolectric's shadow of the SoundPool held in the
 * private field mSp. Downloads run in the background, so the test waits with AppRunner.waitFor
 * before asserting.
 */
package jp.co.misarel.avatardrive.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.SoundPool;

import gameserver.GameServer;

import java.io.File;
import java.nio.file.Files;

import jp.co.misarel.avatardrive.R;
import jp.co.misarel.avatardrive.activity.AppRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HttpJScriptTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Reads the private SoundPool by reflection so its shadow can report which resources or paths
	 * were played and at what volume.
	 */
	private static ShadowSoundPool sounds(HttpJScript page) {
		return shadowOf((SoundPool) ReflectionHelpers.getField(page, "mSp"));
	}

	@Test
	public void effectsPlayUnlessMutedAtTheStoredVolume() {
		HttpJScript page = new HttpJScript(app, null);
		// Volumes arrive as percent text: "60" becomes 0.6, the left volume recorded for the next
		// effect.
		page.setSEVolume("60");
		page.playOKSE1();
		assertTrue(sounds(page).wasResourcePlayed(R.raw.kettei));
		assertEquals(0.6f, sounds(page).getResourcePlaybacks(R.raw.kettei).get(0).leftVolume, 0.0001f);

		// "0" switches effects off, so the cancel sound is never handed to the pool.
		page.OnOffChangeSE("0");
		page.playChancelSE1();
		assertFalse(sounds(page).wasResourcePlayed(R.raw.cancel));

		page.setVoiceVolume("30");
		// A fresh instance reads both volumes back, so setSEVolume and setVoiceVolume must persist
		// them, not only keep them on the object.
		HttpJScript next = new HttpJScript(app, null);
		assertEquals(0.6f, next.mDefaultSEVolume, 0.0001f);
		assertEquals(0.3f, next.mDefaultVoiceVolume, 0.0001f);
	}

	@Test
	public void anEffectIsDownloadedOnceThenPlayedAndAPathOutsideIsRefused() throws Exception {
		File served = temp.newFolder("served");
		new File(served, "se").mkdir();
		Files.write(new File(served, "se/boom.ogg").toPath(), new byte[] { 1, 2, 3 });
		new File(served, "vc").mkdir();
		Files.write(new File(served, "vc/hi.ogg").toPath(), new byte[] { 4, 5, 6 });
		GameServer server = AppRunner.startServer(served, 0);
		try {
			HttpJScript page = new HttpJScript(app, null);
			// Built the way the code joins files folder, "/" and the request, so it holds a double
			// slash and must match the shadow's recorded path exactly.
			String path = app.getFilesDir() + "/" + "/se/boom.ogg";
			page.effectStart("/se/boom.ogg");
			AppRunner.waitFor(() -> sounds(page).getPathPlaybacks(path).size() == 2);
			assertTrue(new File(app.getFilesDir(), "se/boom.ogg").isFile());
			assertEquals(0.6f, sounds(page).getPathPlaybacks(path).get(1).leftVolume, 0.0001f);

			page.OnOffChangeSE("0");
			String voice = app.getFilesDir() + "/" + "/vc/hi.ogg";
			// With effects off, a voice file under vc still reaches two playbacks, so the switch
			// is expected not to block voice.
			page.effectStart("/vc/hi.ogg");
			AppRunner.waitFor(() -> sounds(page).getPathPlaybacks(voice).size() == 2);
			page.OnOffChangeSE("1");

			server.stop();
			// With the server stopped, this third playback can only come from the file already
			// downloaded, and it is counted without waiting, so a stored effect plays at once.
			page.effectStart("/se/boom.ogg");
			assertEquals(3, sounds(page).getPathPlaybacks(path).size());

			// A request climbing out with .. must not write escape.ogg two folders above the files
			// folder; the test waits until mSpMap drops the key, then checks for the file.
			page.effectStart("/../../escape.ogg");
			AppRunner.waitFor(() -> !((java.util.Map<?, ?>) ReflectionHelpers.getField(page, "mSpMap")).containsKey("/../../escape.ogg"));
			assertFalse(new File(app.getFilesDir().getParentFile().getParentFile(), "escape.ogg").exists());
		} finally {
			server.stop();
		}
	}
}
