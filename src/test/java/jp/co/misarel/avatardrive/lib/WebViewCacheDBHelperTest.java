/*
 * Checks that the WebView cache helper maps a URL to its cached file through a cache table of url
 * and filepath rows. Each filepath is resolved against the cache folder webviewCacheChromium, and
 * deleting a URL removes both the file and its row.
 */
package jp.co.misarel.avatardrive.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewCacheDBHelperTest {

	@Test
	public void aCachedFileIsFoundByUrlAndDeletedWithItsRows() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File root = new File(app.getCacheDir(), "webviewCacheChromium");
		root.mkdirs();
		File cached = new File(root, "f1");
		cached.createNewFile();
		WebViewCacheDBHelper helper = new WebViewCacheDBHelper(app);
		SQLiteDatabase db = helper.getWritableDatabase();
		// The test creates the cache table itself, with filepath relative to webviewCacheChromium,
		// so the helper is expected to read a table it does not create.
		db.execSQL("create table cache (url text, filepath text)");
		ContentValues row = new ContentValues();
		row.put("url", "http://x/a.png");
		row.put("filepath", "f1");
		db.insert("cache", null, row);

		assertEquals(root.getAbsolutePath() + "/f1", helper.CacheSearch(db, app, "http://x/a.png", null));
		assertNull(helper.CacheSearch(db, app, "http://x/b.png", null));

		// After deleteDB the file is gone and readDB returns null once no rows remain.
		helper.deleteDB(db, app, "http://x/a.png");
		assertFalse(cached.exists());
		assertNull(helper.readDB(db));
		db.close();
	}
}
