/*
 * Walks a logged-in user through playlists from the episode details screen: creating a playlist
 * with one episode, adding a second from the existing list, opening the playlist, and removing
 * both items until the playlist leaves the row and the server. Each step is confirmed on screen
 * and again by reading the server's playlist list with the app's token. openAddToPlaylist and
 * removeFromPlaylist press the same playlist button in two places. serverPlaylists returns the raw
 * JSON text that the assertions search.
 */
package com.prinorix.ui.playlist;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.ui.CODESMainActivity;
import com.prinorix.ui.ListsTestBase;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import stubs.host.Host;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AddToPlaylistTest extends ListsTestBase {

	@Test
	public void aNewPlaylistIsCreatedOnTheServerListedTakesMoreItemsAndGoesWithItsLastItem() throws Exception {
		CODESMainActivity main = launch(null);
		logIn("alice", "alice123");
		// The empty row is the starting point, so the later child counts refer to the playlist
		// created here.
		assertTrue(Host.waitFor(() -> row("My Playlists").contains("Nothing here yet"), 20000));

		openAddToPlaylist(main, "video://1002");
		click("Create new playlist");
		fill("Playlist name", "Road Trip");
		click("OK");
		assertTrue(Host.waitFor(() -> row("My Playlists").contains("Road Trip"), 10000));
		String playlists = serverPlaylists();
		// child_count comes as a quoted string, so the check looks for "1" in quotes.
		assertTrue(playlists, playlists.contains("\"name\":\"Road Trip\"") && playlists.contains("\"child_count\":\"1\""));

		openAddToPlaylist(main, "video://1001");
		RecyclerView list = main.getSupportFragmentManager().findFragmentByTag("addToPlayList").getView()
				.findViewById(R.id.itemsRecyclerView);
		// The dialog's list fills in later. Its first row is the only playlist, the one just made.
		assertTrue(Host.waitFor(() -> list.getChildCount() > 0, 10000));
		list.getChildAt(0).performClick();
		Host.settle();
		assertTrue(serverPlaylists().contains("\"child_count\":\"2\""));

		// The first numeric id in the raw answer is taken as the playlist's id.
		Matcher id = Pattern.compile("\"id\":\"(\\d+)\"").matcher(serverPlaylists());
		assertTrue(id.find());
		RoutingManager.route("playlist://" + id.group(1));
		// The items are expected in the order they were added: the first episode, then the second.
		assertTrue(Host.waitFor(() -> assetsTitles(main).equals(List.of("Moon Picnic", "Launch Day")), 10000));

		removeFromPlaylist(main, "Moon Picnic");
		assertTrue(Host.waitFor(() -> assetsTitles(main).equals(List.of("Launch Day")), 10000));
		removeFromPlaylist(main, "Launch Day");
		// Taking out the last item removes the playlist itself, both from the row and from the
		// server.
		assertTrue(Host.waitFor(() -> !row("My Playlists").contains("Road Trip"), 10000));
		assertFalse(serverPlaylists().contains("Road Trip"));
	}

	/** Opens the episode's details and taps its playlist button. */
	private static void openAddToPlaylist(CODESMainActivity main, String link) {
		RoutingManager.route(link);
		// The Favorite text marks the details screen as shown before its fragment is looked up by
		// tag.
		waitForText("Favorite");
		main.getSupportFragmentManager().findFragmentByTag("BaseAssetsFragment").getView()
				.findViewById(R.id.addToPlayListBtn).performClick();
		waitForText("Select a playlist");
	}

	/** Inside the playlist, the item's playlist button takes it out. */
	private static void removeFromPlaylist(CODESMainActivity main, String title) {
		View item = find(main.getSupportFragmentManager().findFragmentByTag("BaseAssetsFragment").getView(),
				R.id.detailsTitle, title);
		((View) item.getParent()).findViewById(R.id.addToPlayListBtn).performClick();
		Host.settle();
	}

	private static String serverPlaylists() throws Exception {
		// The token is read from the app after login and sent as a query parameter.
		try (InputStream in = new URL(server.baseUrl() + "/api/playlists?auth_token=" + App.getInstance().getToken())
				.openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
