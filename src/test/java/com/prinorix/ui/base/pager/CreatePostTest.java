/*
 * Checks creating a text post from the Community feed: after the composer's Next and Post steps
 * the preview closes and the new post heads the feed.
 */
package com.prinorix.ui.base.pager;

import com.prinorix.ui.social.SocialTestBase;

import org.junit.Test;

import stubs.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CreatePostTest extends SocialTestBase {

	@Test
	public void aLoggedInUserCreatesATextPostAndItHeadsTheFeed() {
		launchLoggedIn("alice", "alice123");
		click("Menu");
		click("Community");
		assertTrue(Host.waitFor(() -> !postBodies().isEmpty(), 10000));

		click("Create");
		fill("What's on your mind?", "A picnic on the Moon");
		click("Next");
		waitForText("Preview");
		click("Post");

		assertTrue(Host.waitFor(() -> !shows("Preview") && postBodies().get(0).equals("A picnic on the Moon"), 10000));
		// The server's posts row for user 11 must list the new post first as well.
		assertEquals("A picnic on the Moon", ask("/api/row/posts?user=11").getAsJsonArray("objects").get(0)
				.getAsJsonObject().get("body").getAsString());
	}
}
