/*
 * Logs in and opens user 12's profile, which the account already follows. Unfollow and then follow
 * must move both the on-screen count and the server's follower total between 1 and 0.
 */
package com.prinorix.ui.social;

import com.prinorix.R;
import com.prinorix.manager.routing.RoutingManager;

import org.junit.Test;

import stubs.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FollowTest extends SocialTestBase {

	@Test
	public void followingAUserChangesTheirFollowerCount() {
		launchLoggedIn("alice", "alice123");
		RoutingManager.route("user://12");
		waitForText("Unfollow");
		assertEquals("1", followers());

		click("Unfollow");
		assertTrue(Host.waitFor(() -> shows("Follow") && "0".equals(followers()), 10000));
		// The server's follower list is read directly, so the change must have reached it.
		assertEquals(0, ask("/api/row/followers?id=12").get("total_results").getAsInt());

		click("Follow");
		assertTrue(Host.waitFor(() -> shows("Unfollow") && "1".equals(followers()), 10000));
		assertEquals(1, ask("/api/row/followers?id=12").get("total_results").getAsInt());
	}

	private static String followers() {
		// The count is read from the whole window of the current activity.
		return text(Host.current().getWindow().getDecorView(), R.id.followersValueView);
	}
}
