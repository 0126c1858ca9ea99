/*
 * Checks Util's input checks and its form POST against a local GameServer serving an empty
 * temporary folder.
 */
package jp.co.misarel.avatardrive.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import gameserver.GameServer;

import java.util.List;

import jp.co.misarel.avatardrive.R;
import jp.co.misarel.avatardrive.activity.AppRunner;

import org.apache.http.NameValuePair;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void blankAndSymbolChecks() {
		// blankCheck is true only when both the id and the password are non-empty.
		assertFalse(Util.blankCheck("", "pass"));
		assertFalse(Util.blankCheck("id", ""));
		assertTrue(Util.blankCheck("id", "pass"));

		// Plain letters and digits give false, while a dot, a backslash or a full-width at sign
		// give true.
		assertFalse(Util.inputCheck("avatar01"));
		assertTrue(Util.inputCheck("a.b"));
		assertTrue(Util.inputCheck("a\\b"));
		assertTrue(Util.inputCheck("名前＠"));
	}

	@Test
	public void httpPostSendsTheFormAndAnswersErr001OnAnErrorStatus() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		GameServer server = AppRunner.startServer(temp.getRoot(), 0);
		try {
			// The value mixes non-ASCII text, a space and an ampersand, so the server's log
			// matches only if the form is encoded and decoded whole.
			List<NameValuePair> form = List.of(new BasicNameValuePair("value", "ログ 1&2"));
			DefaultHttpClient client = new DefaultHttpClient();
			String top = app.getString(R.string.top_url);
			// A successful post to nativeConnection/log answers the body "0" and adds the decoded
			// value to server.logs.
			assertEquals("0", Util.httpPost(form, client.getParams(), client, top + "nativeConnection/log"));
			assertEquals(List.of("ログ 1&2"), server.logs);

			// A path the server doesn't know gets an error status, which httpPost turns into
			// ERR001 rather than throwing.
			assertEquals("ERR001", Util.httpPost(form, client.getParams(), client, top + "no/such/call"));
		} finally {
			server.stop();
		}
	}
}
