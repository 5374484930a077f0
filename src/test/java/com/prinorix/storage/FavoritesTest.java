package com.prinorix.storage;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prinorix.AppTest;
import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.manager.routing.RoutingManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import stubs.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FavoritesTest extends AppTest {

	@Test
	public void aFavoriteNeedsALoginShowsInItsRowSurvivesADatabaseRestartAndGoesWhenUnfavorited() {
		launch("video://1002");
		waitForText("Favorite");
		click("Favorite");
		assertTrue(shows("Log in to mark favorites."));
		click("Login / Register");
		waitForText("Log in to your account");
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

		RoutingManager.route("video://1002");
		waitForText("Favorite");
		click("Favorite");
		Host.current().onBackPressed();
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

	/** The texts of the main screen's row with this title. */
	private static List<String> row(String title) {
		List<String> texts = new ArrayList<>();
		View header = find(Host.current().getWindow().getDecorView(), title);
		if (header != null) {
			collect((View) header.getParent().getParent(), texts);
		}
		return texts;
	}

	private static View find(View view, String title) {
		if (view.isShown() && view.getId() == R.id.row_title && title.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), title);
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
		EditText field = field(Host.current().getWindow().getDecorView(), hint);
		field.setText(text);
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
