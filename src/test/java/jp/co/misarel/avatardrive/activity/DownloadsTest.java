/*
 * Checks the image-download helpers of QuestBattleActivity and SplashActivity against a local game
 * server that serves a temporary folder. setUp puts one PNG into that folder, starts the server on
 * it and reads the image and top base URLs from string resources. tearDown stops whatever server
 * the field holds at the end. The battle test stops the server partway, briefly binds the image
 * port itself to send a broken reply, and then starts a fresh server, so its calls only make sense
 * in that order.
 */
package jp.co.misarel.avatardrive.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import gameserver.GameServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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
public class DownloadsTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();
	private GameServer server;
	private String img;
	private String top;

	@Before
	public void setUp() throws Exception {
		// The server serves the temporary root, so this copy is what img + "a.png" fetches, and it
		// is the byte source the stored file is compared against.
		Files.copy(new File("stubs/gameserver/files/character/ios/chara_BattleSize/1001.png").toPath(),
				new File(temp.getRoot(), "a.png").toPath());
		server = AppRunner.startServer(temp.getRoot(), 0);
		img = app.getString(R.string.img_url);
		top = app.getString(R.string.top_url);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void questBattleDownloadStoresByThePathAfterTheUrlAndKeepsItsCache() throws Exception {
		// The file is expected under the files dir by the URL part after the base: img + "a.png"
		// lands at filesDir/a.png.
		assertTrue(QuestBattleActivity.downloadPngFile(app, img + "a.png", false));
		File stored = new File(app.getFilesDir(), "a.png");
		assertArrayEquals(Files.readAllBytes(new File(temp.getRoot(), "a.png").toPath()), Files.readAllBytes(stored.toPath()));

		// With no server running, the call with false is expected to succeed from the file kept
		// earlier. Passing true forces a real fetch, which fails, and downloadFile reports a
		// status other than 200.
		server.stop();
		assertTrue(QuestBattleActivity.downloadPngFile(app, img + "a.png", false));
		assertFalse(QuestBattleActivity.downloadPngFile(app, img + "a.png", true));
		assertNotEquals(HttpURLConnection.HTTP_OK, QuestBattleActivity.downloadFile(app, img + "a.png", true));
		Thread answering;
		// Binds the very port the image URL names, on localhost, so the helper connects here
		// instead of to the stopped server.
		try (ServerSocket cut = new ServerSocket(URI.create(img).getPort(), 50, InetAddress.getByName("localhost"))) {
			answering = new Thread(() -> answerWithABodyThatBreaksOff(cut));
			answering.start();
			// The reply is cut off mid-body, so the download must fail and must not leave a
			// partial cut.png behind.
			assertFalse(QuestBattleActivity.downloadPngFile(app, img + "cut.png", false));
		}
		// The port is free again only once the thread has left accept.
		answering.join();
		assertFalse(new File(app.getFilesDir(), "cut.png").exists());

		server = AppRunner.startServer(temp.getRoot(), 0);
		// A path the server does not have still returns true under the top URL, yet no file may be
		// written for it.
		assertTrue(QuestBattleActivity.downloadPngFile(app, top + "nothing/here.png", false));
		assertFalse(new File(app.getFilesDir(), "nothing/here.png").exists());
		// A relative path that climbs out of the files dir, and a host other than the configured
		// one, are both refused even when a fetch is forced.
		assertFalse(QuestBattleActivity.downloadPngFile(app, img + "../../outside.png", true));
		assertFalse(QuestBattleActivity.downloadPngFile(app, "http://elsewhere/a.png", true));
	}

	/** Answers each request with the start of a chunked body, then closes the connection. */
	private static void answerWithABodyThatBreaksOff(ServerSocket socket) {
		// The loop only ends when accept throws, which happens once the test's try-with-resources
		// closes the socket; the empty catch is that exit.
		try {
			while (true) {
				try (Socket client = socket.accept()) {
					BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.US_ASCII));
					// Reads header lines up to the blank line that ends the request, so the reply
					// is sent only after the full request has arrived.
					while (!request.readLine().isEmpty()) {
					}
					// The chunk header announces more bytes than the few that follow, and closing
					// the client right after leaves the body incomplete.
					client.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\nPNG".getBytes(StandardCharsets.US_ASCII));
				}
			}
		} catch (IOException closed) {
		}
	}

	@Test
	public void splashDownloadWritesTheImageAndRefusesAPathOutside() {
		assertTrue(SplashActivity.downloadPngFile(app, img + "a.png"));
		// The stored length from the first download is the reference, so a second download must
		// neither append to the file nor truncate it.
		long once = new File(app.getFilesDir(), "a.png").length();
		assertTrue(once > 0);
		assertTrue(SplashActivity.downloadPngFile(app, img + "a.png"));
		assertEquals(once, new File(app.getFilesDir(), "a.png").length());
		// The splash helper is expected to refuse a path that escapes the files dir just as the
		// battle helper does.
		assertFalse(SplashActivity.downloadPngFile(app, img + "../../outside.png"));
	}
}
