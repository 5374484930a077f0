package com.prinorix.ui.playlist;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prinorix.AppTest;
import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.ui.CODESMainActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import stubs.host.Host;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AddToPlaylistTest extends AppTest {

	@Test
	public void aNewPlaylistIsCreatedOnTheServerListedTakesMoreItemsAndGoesWithItsLastItem() throws Exception {
		CODESMainActivity main = launch("nav://login");
		fill("Username", "alice");
		fill("Password", "alice123");
		click("Log in");
		assertTrue(Host.waitFor(() -> row("My Playlists").contains("Nothing here yet"), 20000));

		openAddToPlaylist(main, "video://1002");
		click("Create new playlist");
		fill("Playlist name", "Road Trip");
		click("OK");
		assertTrue(Host.waitFor(() -> row("My Playlists").contains("Road Trip"), 10000));
		String playlists = serverPlaylists();
		assertTrue(playlists, playlists.contains("\"name\":\"Road Trip\"") && playlists.contains("\"child_count\":\"1\""));
		Host.current().onBackPressed();

		openAddToPlaylist(main, "video://1001");
		Fragment overlay = main.getSupportFragmentManager().findFragmentByTag("addToPlayList");
		RecyclerView list = overlay.getView().findViewById(R.id.itemsRecyclerView);
		assertTrue(Host.waitFor(() -> list.getChildCount() > 0, 10000));
		list.getChildAt(0).performClick();
		Host.settle();
		assertTrue(serverPlaylists().contains("\"child_count\":\"2\""));

		Host.current().onBackPressed();
		Host.settle();
		click("Road Trip");
		assertTrue(Host.waitFor(() -> assetsTitles(main).equals(List.of("Moon Picnic", "Launch Day")), 10000));

		removeFromPlaylist(main, "Moon Picnic");
		assertTrue(Host.waitFor(() -> assetsTitles(main).equals(List.of("Launch Day")), 10000));
		removeFromPlaylist(main, "Launch Day");
		assertTrue(Host.waitFor(() -> !row("My Playlists").contains("Road Trip"), 10000));
		assertFalse(serverPlaylists().contains("Road Trip"));
	}

	private static void removeFromPlaylist(CODESMainActivity main, String title) {
		View item = find(main.getSupportFragmentManager().findFragmentByTag("BaseAssetsFragment").getView(),
				R.id.detailsTitle, title);
		((View) item.getParent()).findViewById(R.id.addToPlayListBtn).performClick();
		Host.settle();
	}

	/** Opens the episode's details and taps its playlist button. */
	private static void openAddToPlaylist(CODESMainActivity main, String link) {
		RoutingManager.route(link);
		waitForText("Favorite");
		main.getSupportFragmentManager().findFragmentByTag("BaseAssetsFragment").getView()
				.findViewById(R.id.addToPlayListBtn).performClick();
		waitForText("Select a playlist");
	}

	/** The titles of the items the open show, collection or playlist screen lists. */
	private static List<String> assetsTitles(CODESMainActivity main) {
		List<String> titles = new ArrayList<>();
		Fragment assets = main.getSupportFragmentManager().findFragmentByTag("BaseAssetsFragment");
		if (assets != null && assets.getView() != null) {
			collectTitles(assets.getView(), titles);
		}
		return titles;
	}

	private static void collectTitles(View view, List<String> titles) {
		if (view.isShown() && view.getId() == R.id.detailsTitle) {
			titles.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTitles(((ViewGroup) view).getChildAt(i), titles);
			}
		}
	}

	private static String serverPlaylists() throws Exception {
		try (InputStream in = new URL(server.baseUrl() + "/api/playlists?auth_token=" + App.getInstance().getToken())
				.openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The texts of the main screen's row with this title. */
	private static List<String> row(String title) {
		List<String> texts = new ArrayList<>();
		View header = find(Host.current().getWindow().getDecorView(), R.id.row_title, title);
		if (header != null) {
			collect((View) header.getParent().getParent(), texts);
		}
		return texts;
	}

	private static View find(View view, int id, String text) {
		if (view.isShown() && view.getId() == id && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), id, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void collect(View view, List<String> texts) {
		if (view.isShown() && view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	private static void fill(String hint, String text) {
		for (View root : Host.windows()) {
			EditText field = field(root, hint);
			if (field != null) {
				field.setText(text);
				return;
			}
		}
		throw new AssertionError("no field " + hint + " in " + Host.screenTexts());
	}

	private static EditText field(View view, String hint) {
		if (view instanceof EditText && ((EditText) view).getHint() != null
				&& hint.contentEquals(((EditText) view).getHint())) {
			return (EditText) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText found = field(((ViewGroup) view).getChildAt(i), hint);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
