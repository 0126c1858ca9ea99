/*
 * Checks JSONHelper's tree of named fields. Values are found by name at any depth, and array
 * elements are named by their index as text. Scalars carry their text in Data with null Childs,
 * and unparsable input yields a null root instead of an exception.
 */
package jp.co.misarel.avatardrive.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSONHelperTest {

	@Test
	public void nestedObjectsAndArraysAreSearchedByName() {
		JSONHelper json = new JSONHelper("{\"DATE\":\"2024-01-02\",\"FILES\":[{\"URL\":\"a.png\",\"N\":{\"x\":3}},7]}");

		assertEquals("2024-01-02", json.SearchName("DATE").Data);
		JSONHelper.JSONField[] files = json.SearchName("FILES").Childs;
		assertEquals(2, files.length);
		// The second array element is named "1", and the number 7 is kept as the text "7".
		assertEquals("1", files[1].Name);
		assertEquals("7", files[1].Data);
		assertNull(files[1].Childs);
		assertEquals("a.png", files[0].SearchName("URL").Data);
		assertEquals(3, files[0].SearchName("N").SearchName("x").getInt());
		assertEquals("2024-01-02", json.SearchName(json.getArray(), "DATE").Data);
		assertNull(json.SearchName("missing"));
	}

	@Test
	public void invalidTextGivesANullRoot() {
		JSONHelper json = new JSONHelper("not json");
		assertNull(json.rootObject);
		assertNull(json.getArray());
		assertNull(json.SearchName("DATE"));
	}
}
