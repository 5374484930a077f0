/*
 * Checks that an account without permission to post can go through the composer but is refused at
 * Post.
 */
package com.prinorix.ui.base.pager;

import com.prinorix.ui.social.SocialTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CreatePostWithoutPermissionTest extends SocialTestBase {

	@Test
	public void aUserWithoutThePostPermissionCannotPost() {
		launchLoggedIn("dave", "dave123");
		click("Menu");
		click("Community");
		assertTrue(Host.waitFor(() -> !postBodies().isEmpty(), 10000));

		click("Create");
		fill("What's on your mind?", "Let me in");
		click("Next");
		waitForText("Preview");
		click("Post");

		// The refusal arrives asynchronously, so the test polls for the failure toast, then
		// expects the preview to stay open and the server to hold no posts for user 14.
		assertTrue(Host.waitFor(() -> "The post could not be created.".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertTrue(shows("Preview"));
		assertEquals(0, ask("/api/row/posts?user=14").get("total_results").getAsInt());
	}
}
