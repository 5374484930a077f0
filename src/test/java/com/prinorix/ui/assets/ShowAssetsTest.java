/*
 * Checks that a show link lists the show's episodes followed by its suggestions, in order, once
 * the You may also like heading has appeared.
 */
package com.prinorix.ui.assets;

import com.prinorix.ui.CODESMainActivity;
import com.prinorix.ui.ListsTestBase;

import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ShowAssetsTest extends ListsTestBase {

	@Test
	public void aShowsDeepLinkListsItsEpisodesAndSuggestions() {
		CODESMainActivity main = launch("show://101");
		waitForText("You may also like");

		assertEquals(List.of("Launch Day", "Moon Picnic", "The Comet Tail", "Pond Friends"), assetsTitles(main));
	}
}
