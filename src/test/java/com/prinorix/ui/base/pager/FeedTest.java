/*
 * Checks two post lists: a hashtag link lists only the post that carries that tag, and the
 * Community feed lists the catalog's posts newest first.
 */
package com.prinorix.ui.base.pager;

import com.prinorix.ui.social.SocialTestBase;

import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

import stubs.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A screen tall enough for the whole feed. */
@Config(qualifiers = "h1600dp")
public class FeedTest extends SocialTestBase {

	@Test
	public void aHashtagPageListsThePostsThatCarryItAndTheFeedListsTheCatalogsPostsNewestFirst() {
		launch("hashtag://801");
		assertTrue(Host.waitFor(() -> shows("#space") && !postBodies().isEmpty(), 10000));
		assertEquals(List.of("Just watched Launch Day! #space"), postBodies());

		Host.current().onBackPressed();
		Host.settle();
		click("Menu");
		click("Community");
		// At least three posts are awaited before the exact comparison, so a partly loaded feed
		// does not fail it.
		assertTrue(Host.waitFor(() -> postBodies().size() >= 3, 10000));
		assertEquals(List.of("Read about the museum trip", "Look at this frog #frogs", "Just watched Launch Day! #space"),
				postBodies());
	}
}
