/*
 * Drives search from a search link. A word lists the matching titles, digits find the item with
 * that id, and an unknown word shows the empty text with the word quoted. screen finds the search
 * fragment's view by its type. search types into the search bar's field and fires the keyboard's
 * search action. The bar is read by child position: icon at 0, field at 1, clear button at 2.
 */
package com.prinorix.ui.search;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.prinorix.R;
import com.prinorix.ui.CODESMainActivity;
import com.prinorix.ui.ListsTestBase;

import java.util.List;

import org.junit.Test;

import stubs.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class SearchTest extends ListsTestBase {

	@Test
	public void aWordListsTheMatchingItemsDigitsFindTheItemByIdAndAMissingWordShowsTheEmptyText() {
		CODESMainActivity main = launch("search://comet");
		assertTrue(Host.waitFor(() -> texts(screen(main), 0).contains("The Comet Tail"), 10000));
		ViewGroup content = main.findViewById(R.id.content_layout);
		// The search screen's view must be the last child of the content layout, which puts it on
		// top of the first section.
		assertSame("the results are over the first section", screen(main), content.getChildAt(content.getChildCount() - 1));
		List<String> found = texts(screen(main), 0);
		assertTrue(found.contains("Captain Comet"));
		assertTrue(found.contains("Launch Day"));
		assertFalse(found.contains("Moon Picnic"));
		assertFalse(found.contains("Pond Friends"));

		// Digits are taken as an id, so 1002 lists only that item and not the word search's other
		// titles.
		search(main, "1002");
		assertTrue(Host.waitFor(() -> texts(screen(main), 0).contains("Moon Picnic"), 10000));
		assertFalse(texts(screen(main), 0).contains("Launch Day"));

		search(main, "zzzz");
		assertTrue(Host.waitFor(() -> texts(screen(main), 0).contains("No results for \"zzzz\""), 10000));
		assertFalse(texts(screen(main), 0).contains("Launch Day"));
		// deleting one letter keeps the clear button while text remains
		ViewGroup bar = screen(main).findViewById(R.id.searchView);
		((EditText) bar.getChildAt(1)).getText().delete(3, 4);
		// Deleting the fourth letter of zzzz leaves zzz, so the clear button at child 2 must stay
		// visible.
		assertEquals(View.VISIBLE, bar.getChildAt(2).getVisibility());
	}

	/** Types the word into the search field and presses the keyboard's search key. */
	private static void search(CODESMainActivity main, String word) {
		// The search bar holds its icon, the field and the clear button.
		EditText field = (EditText) ((ViewGroup) screen(main).findViewById(R.id.searchView)).getChildAt(1);
		// IME_ACTION_SEARCH is the action the keyboard's search key sends. The host is settled
		// afterwards so the results can arrive.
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
		// With no search fragment attached, the test fails at once rather than on a null view.
		throw new AssertionError("no search screen");
	}
}
