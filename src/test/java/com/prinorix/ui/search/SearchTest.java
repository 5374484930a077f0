package com.prinorix.ui.search;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.prinorix.AppTest;
import com.prinorix.ui.CODESMainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import stubs.host.Host;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SearchTest extends AppTest {

	@Test
	public void aWordListsTheMatchingItemsDigitsFindTheItemByIdAndAMissingWordShowsTheEmptyText() {
		CODESMainActivity main = launch(null);
		click("Search");

		search(main, "comet");
		assertTrue(Host.waitFor(() -> results(main).contains("The Comet Tail"), 10000));
		List<String> found = results(main);
		assertTrue(found.contains("Captain Comet"));
		assertTrue(found.contains("Launch Day"));
		assertFalse(found.contains("Moon Picnic"));
		assertFalse(found.contains("Pond Friends"));

		search(main, "1002");
		assertTrue(Host.waitFor(() -> results(main).contains("Moon Picnic"), 10000));
		assertFalse(results(main).contains("Launch Day"));

		search(main, "zzzz");
		assertTrue(Host.waitFor(() -> results(main).contains("No results for \"zzzz\""), 10000));
		assertFalse(results(main).contains("Launch Day"));
	}

	/** Types the word into the search field and presses the keyboard's search key. */
	private static void search(CODESMainActivity main, String word) {
		EditText field = (EditText) find(screen(main), EditText.class);
		field.setText(word);
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Host.settle();
	}

	private static View screen(CODESMainActivity main) {
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof SearchSectionRowsFragment) {
				return fragment.getView();
			}
		}
		throw new AssertionError("no search screen");
	}

	private static List<String> results(CODESMainActivity main) {
		List<String> texts = new ArrayList<>();
		collect(screen(main), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.isShown() && view instanceof TextView && !(view instanceof EditText)) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	private static View find(View view, Class<?> type) {
		if (type.isInstance(view)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
