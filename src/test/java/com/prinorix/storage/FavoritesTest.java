/*
 * Checks the whole favorite cycle of one episode, both through the UI and in the database.
 * Favoriting while logged out asks for a login. Once logged in, favoriting adds the title to the
 * My Favorites row and stores its id, and favoriting again removes both. storedFavorites reads
 * through a new ObjectStorage over a new DatabaseHelper, so the check sees what was written to the
 * database file.
 */
package com.prinorix.storage;

import com.prinorix.app.App;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.ui.ListsTestBase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import stubs.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FavoritesTest extends ListsTestBase {

	@Test
	public void aFavoriteNeedsALoginShowsInItsRowSurvivesADatabaseRestartAndGoesWhenUnfavorited() {
		launch("video://1002");
		waitForText("Favorite");
		click("Favorite");
		assertTrue(shows("Log in to mark favorites."));
		click("Login / Register");
		fill("Username", "alice");
		fill("Password", "alice123");
		click("Log in");
		assertTrue(Host.waitFor(() -> row("My Favorites").contains("Nothing here yet"), 20000));

		RoutingManager.route("video://1002");
		waitForText("Favorite");
		click("Favorite");
		waitForText("Added to your favorites. You will find it in My Favorites.");
		click("OK");
		Host.current().onBackPressed();
		assertTrue(Host.waitFor(() -> row("My Favorites").contains("Moon Picnic"), 10000));
		assertEquals(List.of("1002"), storedFavorites());

		// A second Favorite on the same episode toggles it off, and this time no confirmation
		// dialog is dismissed.
		RoutingManager.route("video://1002");
		waitForText("Favorite");
		click("Favorite");
		Host.current().onBackPressed();
		// Once the row has no items, only its title remains, without the empty-state text seen at
		// login.
		assertTrue(Host.waitFor(() -> row("My Favorites").equals(List.of("My Favorites")), 10000));
		assertEquals(List.of(), storedFavorites());
	}

	/** The favorites as a new database helper reads them from the app's database file. */
	private static List<String> storedFavorites() {
		List<String> ids = new ArrayList<>();
		for (StoredCodesObject stored : new ObjectStorage(new DatabaseHelper(App.getInstance()))
				.getStoredList(PersistentList.FAVORITES)) {
			ids.add(stored.getObjectId());
		}
		return ids;
	}
}
