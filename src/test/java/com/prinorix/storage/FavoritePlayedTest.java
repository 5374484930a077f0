/*
 * Checks through the UI that playing a favorited episode does not remove it from the main screen's
 * My Favorites row. The test favorites one episode, plays it and backs out twice to the main
 * screen. It then favorites a second episode so that the row is rebuilt, and expects both titles.
 */
package com.prinorix.storage;

import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.playback.PlaybackActivity;
import com.prinorix.ui.ListsTestBase;

import java.util.List;

import org.junit.Test;

import stubs.host.Host;

import static org.junit.Assert.assertTrue;

public class FavoritePlayedTest extends ListsTestBase {

	@Test
	public void aFavoriteThatIsPlayedStaysInMyFavorites() {
		launch(null);
		logIn("bob", "bob123");
		// The row starts empty for this account, so any title seen later comes from the favorites
		// made in this test.
		assertTrue(Host.waitFor(() -> row("My Favorites").contains("Nothing here yet"), 20000));
		RoutingManager.route("video://1002");
		waitForText("Favorite");
		click("Favorite");
		waitForText("Added to your favorites. You will find it in My Favorites.");
		click("OK");
		playFromDetails();
		assertTrue(Host.waitFor(() -> Host.current() instanceof PlaybackActivity, 10000));
		Host.current().onBackPressed();
		Host.settle();
		Host.current().onBackPressed();
		Host.settle();

		// another favorite reloads the row from the saved list
		RoutingManager.route("video://1001");
		waitForText("Favorite");
		click("Favorite");
		Host.current().onBackPressed();
		assertTrue(Host.waitFor(() -> row("My Favorites").containsAll(List.of("Launch Day", "Moon Picnic")), 10000));
	}
}
