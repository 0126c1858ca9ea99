package jp.co.misarel.avatardrive.activity;

import android.app.Application;

import com.google.android.gcm.GCMRegistrar;

import gameserver.GameServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as its users do, twice, while the game-server stand-in serves the files in
 * stubs/gameserver/files: prints each screen reached with its visible text, then what the launches
 * stored. The README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppRunner.setUpHost();
		Application app = RuntimeEnvironment.getApplication();
		GameServer server = AppRunner.startServer(new File("stubs/gameserver/files"), 10);
		try {
			for (int run = 1; run <= 2; run++) {
				System.out.println("== launch " + run);
				AppRunner.launch(screen -> System.out.println(
						screen.getClass().getSimpleName() + ": " + AppRunner.visibleText(screen)));
			}
		} finally {
			server.stop();
		}
		System.out.println("== stored");
		System.out.println("registration id: " + GCMRegistrar.getRegistrationId(app));
		System.out.println("updateDate: " + app.getSharedPreferences("pref", 0).getString("updateDate", ""));
		Path files = app.getFilesDir().toPath();
		try (Stream<Path> walk = Files.walk(files)) {
			walk.filter(Files::isRegularFile).sorted().forEach(file ->
					System.out.println("file: " + files.relativize(file) + " (" + file.toFile().length() + " bytes)"));
		}
	}
}
