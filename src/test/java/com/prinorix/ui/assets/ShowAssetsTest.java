package com.prinorix.ui.assets;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prinorix.AppTest;
import com.prinorix.ui.CODESMainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ShowAssetsTest extends AppTest {

	@Test
	public void aShowsDeepLinkListsItsEpisodesAndSuggestions() {
		CODESMainActivity main = launch("show://101");
		waitForText("You may also like");

		View assets = main.getSupportFragmentManager().findFragmentByTag("BaseAssetsFragment").getView();
		List<String> titles = new ArrayList<>();
		collectTitles(assets, titles);
		assertEquals(List.of("Launch Day", "Moon Picnic", "The Comet Tail", "Pond Friends"), titles);
	}

	/** The titles of the items listed, in order: the show's episodes, then the suggestions. */
	private static void collectTitles(View view, List<String> titles) {
		if (view.isShown() && view.getId() == com.prinorix.R.id.detailsTitle) {
			titles.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTitles(((ViewGroup) view).getChildAt(i), titles);
			}
		}
	}
}
