/*
 * Tests three Constants helpers. The first compares a data version against city 11's shipped
 * version. The second unzips a city's archive into the data folder. The third parses a page of
 * posts JSON into a list and a next-page link.
 */
package info.britenix.hzmtr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import info.britenix.hzmtr.util.CityManager;
import info.britenix.hzmtr.util.Constants;

import info.britenix.hzmtr.models.PostInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

public class ConstantsTest extends AppTestCase {
	@Test
	public void dataIsNewWhenNotOlderThanTheShippedVersion() {
		// 6.32 and 7 count as new while 6.31 does not, so for city 11 a version equal to 6.32
		// passes.
		assertTrue(Constants.isNewVer(app, 11, 6.32f));
		assertTrue(Constants.isNewVer(app, 11, 7f));
		assertFalse(Constants.isNewVer(app, 11, 6.31f));
	}

	@Test
	public void extractionUnzipsTheCityZipIntoTheDataFolder() throws Exception {
		File data = new File(Constants.getDataPath(app));
		data.mkdirs();
		// The archive is named after city ID 12 and sits in the data folder. Its entry path starts
		// with "12/", so it unpacks under that city's folder.
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(data, "12.zip")));
		zip.putNextEntry(new ZipEntry("12/12_b/page.htm"));
		zip.write("line1\nline2\n".getBytes("UTF-8"));
		zip.close();
		Constants.extractStationFile(app, 12);
		// readFile joins lines without their breaks: "line1\nline2\n" reads back as "line1line2".
		assertEquals("line1line2", CityManager.readFile(data + "/12/12_b/page.htm"));
	}

	@Test
	public void aFirstPageReplacesTheListAndANextPageAppends() {
		String post = "{\"id\":%d,\"cityid\":11,\"title\":\"t\",\"content\":\"c\",\"created\":\"d\",\"good\":0,"
				+ "\"bad\":0,\"comments\":0,\"user\":{\"id\":2,\"name\":\"n\",\"headurl\":\"\"}}";
		String first = "{\"meta\":{\"next\":\"/api/v3/collect/?offset=10\"},\"objects\":[{\"post\":" + String.format(post, 1) + "}]}";
		String last = "{\"meta\":{\"next\":null},\"objects\":[{\"post\":" + String.format(post, 2) + "}]}";
		ArrayList<PostInfo> posts = new ArrayList<PostInfo>();
		// This placeholder must vanish, because a first page (append false) replaces the list
		// instead of adding to it.
		posts.add(new PostInfo());
		StringBuffer next = new StringBuffer("old");
		Constants.pasePostsData(Constants.PostsCategory.CollectPosts, false, first, posts, next);
		assertEquals(1, posts.size());
		// The leading slash of meta.next is dropped when it is copied into the buffer, replacing
		// "old".
		assertEquals("api/v3/collect/?offset=10", next.toString());
		Constants.pasePostsData(Constants.PostsCategory.CollectPosts, true, last, posts, next);
		assertEquals(2, posts.get(1).getPostID());
		// A null meta.next empties the buffer, which marks that there is no further page.
		assertEquals("", next.toString());
	}
}
