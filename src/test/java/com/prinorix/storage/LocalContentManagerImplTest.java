/*
 * Checks how LocalContentManagerImpl orders recently watched items and merges them with a list
 * from the server. Items are built by deserializing minimal JSON as CODESObject and casting the
 * result, so both the show and the video type must deserialize to a RecentlyViewedItem.
 */
package com.prinorix.storage;

import com.prinorix.entity.CODESObject;
import com.prinorix.entity.RecentlyViewedItem;
import com.prinorix.network.parser.GsonFactory;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LocalContentManagerImplTest {

	@Test
	public void theLastOpenedComesFirstOnceAndTheLocalRecentsGoBeforeTheServersOnes() throws InterruptedException {
		LocalContentManagerImpl local = new LocalContentManagerImpl(
				new ObjectStorage(new DatabaseHelper(RuntimeEnvironment.getApplication())));
		local.addToRecentlyWatched(item("show", "101"));
		// The short sleeps give each addition a later time than the one before it, and the
		// expected order depends on that.
		Thread.sleep(5);
		local.addToRecentlyWatched(item("video", "1001"));
		Thread.sleep(5);
		local.addToRecentlyWatched(item("show", "101"));

		// Show 101 was opened last and video 1001 before it, and the server's list repeats 1001.
		// The expected merge is therefore 101, 1001, 1002: local items first, newest first, each
		// id once.
		List<CODESObject> merged = local.mergeWithLocalRecents(List.of(item("video", "1001"), item("video", "1002")));

		assertEquals(List.of("101", "1001", "1002"), ids(merged));
	}

	private static RecentlyViewedItem item(String type, String id) {
		return (RecentlyViewedItem) GsonFactory.createGson().fromJson(
				"{\"type\":\"" + type + "\",\"id\":\"" + id + "\"}", CODESObject.class);
	}

	private static List<String> ids(List<CODESObject> objects) {
		List<String> ids = new ArrayList<>();
		for (CODESObject object : objects) {
			ids.add(object.getId());
		}
		return ids;
	}
}
