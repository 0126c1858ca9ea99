/*
 * Runs complete app launches through AppRunner.launch against a local server that serves a copy of
 * the game file tree. setUp copies every regular file into a temporary "served" folder, keeping
 * relative paths, and starts the server on it, so a test can delete files there before launching.
 * The first test launches twice: the second launch depends on the preferences the first one wrote
 * and on the device the test adds to the server's list.
 */
package jp.co.misarel.avatardrive.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import gameserver.GameServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.stream.Stream;

import jp.co.brisarex.android.libs.CryptUtils;
import jp.co.misarel.avatardrive.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();
	private GameServer server;
	private File served;

	@Before
	public void setUp() throws Exception {
		AppRunner.setUpHost();
		served = temp.newFolder("served");
		Path from = new File("stubs/gameserver/files").toPath();
		try (Stream<Path> walk = Files.walk(from)) {
			// The cast to Iterable lets a for-each loop walk the stream; the stream holds open
			// directory handles, which is why it sits in try-with-resources.
			for (Path file : (Iterable<Path>) walk.filter(Files::isRegularFile)::iterator) {
				Path to = served.toPath().resolve(from.relativize(file).toString());
				Files.createDirectories(to.getParent());
				// COPY_ATTRIBUTES keeps attributes such as modification time on the served copies.
				Files.copy(file, to, StandardCopyOption.COPY_ATTRIBUTES);
			}
		}
		server = AppRunner.startServer(served, 10);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Returns null when no launch has stored an update date, and the missing-image test relies on
	 * that null.
	 */
	private String updateDate() {
		return app.getSharedPreferences("pref", 0).getString("updateDate", null);
	}

	@Test
	public void firstLaunchSyncsFilesAndPlaysTheMovieThenTheNextOpensTheMainScreenAndReadsTheDeviceList() throws Exception {
		// A first launch is expected to pass through the movie screen before reaching the main
		// screen.
		List<Activity> first = AppRunner.launch(screen -> { });
		assertEquals(List.of(StartActivity.class, SplashActivity.class, MovieViewActivity.class, MainWebViewActivity.class),
				first.stream().map(Object::getClass).toList());
		for (String name : new String[] { "character/ios/chara_icon/1001.jpg",
				"character/ios/chara_BattleSize/1001.png", "voice/vc1001.ogg" }) {
			assertTrue(name, new File(app.getFilesDir(), name).isFile());
		}
		// The stored date must have a four-digit year and two-digit month, day, hour, minute and
		// second, separated by dashes, a space and colons.
		assertTrue(updateDate().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertFalse(server.registrations.isEmpty());

		// The default passed here is true, so a false result proves the first launch stored the
		// value explicitly.
		assertFalse(app.getSharedPreferences("pref", 0).getBoolean("enable_hw", true));

		// The device id is stored under "Pref" plus the app name, and the server lists it in
		// crypted form. Once the id is listed, the second launch skips the movie and the stored
		// enable_hw becomes true.
		String uuid = app.getSharedPreferences("Pref" + app.getString(R.string.app_name), 0).getString("uuid", null);
		server.listedDevices.add(CryptUtils.crypt(uuid));
		List<Activity> second = AppRunner.launch(screen -> { });
		assertEquals(List.of(StartActivity.class, SplashActivity.class, MainWebViewActivity.class),
				second.stream().map(Object::getClass).toList());
		assertTrue(app.getSharedPreferences("pref", 0).getBoolean("enable_hw", false));
	}

	@Test
	public void aMissingImageIsListedAsAnErrorAndTheLaunchGoesOn() throws Exception {
		// Removing one file from the served copy should produce exactly one error entry.
		new File(served, "character/ios/chara_BattleSize/1001.png").delete();

		List<Activity> screens = AppRunner.launch(screen -> { });

		SplashActivity splash = (SplashActivity) screens.get(1);
		assertEquals(1, splash.ErrList.size());
		assertTrue(splash.ErrList.get(0).contains("chara_BattleSize"));
		// The update date stays unset when any file failed to sync, yet the launch still ends on
		// the main screen.
		assertEquals(null, updateDate());
		assertEquals(MainWebViewActivity.class, screens.get(screens.size() - 1).getClass());
	}
}
