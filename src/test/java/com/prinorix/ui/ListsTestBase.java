/*
 * Gives list tests helpers that walk the view tree depth-first and read the text that is shown.
 * texts collects the visible, non-editable TextView texts under a view. row finds the header
 * carrying a row's title with find and reads its container. assetsTitles reads the detailsTitle
 * texts of the BaseAssetsFragment. A missing row or screen yields an empty list, which lets
 * callers poll.
 */
package com.prinorix.ui;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prinorix.R;
import com.prinorix.ui.tools.account.AccountTestBase;

import java.util.ArrayList;
import java.util.List;

import stubs.host.Host;

/** Reads the lists the app shows: a row of the main screen, the items of an open assets screen. */
public abstract class ListsTestBase extends AccountTestBase {

	/** The shown texts under the view, of the views with this id (0: of every text view). */
	protected static List<String> texts(View view, int id) {
		List<String> texts = new ArrayList<>();
		collect(view, id, texts);
		return texts;
	}

	/** The shown texts of the main screen's row with this title. */
	protected static List<String> row(String title) {
		View header = find(Host.current().getWindow().getDecorView(), R.id.row_title, title);
		// The row's container is taken as the header's grandparent, so the returned list begins
		// with the title itself.
		return header == null ? List.of() : texts((View) header.getParent().getParent(), 0);
	}

	/** The titles of the items that the open show, collection or playlist screen lists, in order. */
	protected static List<String> assetsTitles(CODESMainActivity main) {
		Fragment assets = main.getSupportFragmentManager().findFragmentByTag("BaseAssetsFragment");
		// An absent fragment, or one without a view yet, gives an empty list instead of failing.
		return assets == null || assets.getView() == null ? List.of() : texts(assets.getView(), R.id.detailsTitle);
	}

	/** The shown view with this id and text under the view, or null. */
	protected static View find(View view, int id, String text) {
		// Hidden views never match, and the cast to TextView is reached only once the id matches,
		// so the id must belong to a TextView.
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

	private static void collect(View view, int id, List<String> texts) {
		// Editable fields are skipped so typed input is not read as list content; an id of 0
		// matches every text view.
		if (view.isShown() && view instanceof TextView && !(view instanceof EditText) && (id == 0 || view.getId() == id)) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), id, texts);
			}
		}
	}
}
