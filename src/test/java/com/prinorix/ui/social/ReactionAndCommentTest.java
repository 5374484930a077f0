/*
 * Opens post 1101 while logged in and checks both social actions against the server. The first
 * reaction button raises the on-screen count and the server's first reaction count. Submitting an
 * empty comment sends nothing. A typed comment raises the server's total and, after going back,
 * the post's comment count. firstReactionCount and comments read the server through ask.
 */
package com.prinorix.ui.social;

import android.view.ViewGroup;
import android.widget.EditText;

import com.prinorix.R;
import com.prinorix.manager.routing.RoutingManager;

import org.junit.Test;

import stubs.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ReactionAndCommentTest extends SocialTestBase {

	private static final String BODY = "Just watched Launch Day! #space";

	@Test
	public void aReactionAndACommentReachTheServerAndTheirCountsChangeAndAnEmptyCommentIsNotSent() {
		launchLoggedIn("alice", "alice123");
		RoutingManager.route("post://1101");
		assertTrue(Host.waitFor(() -> postBodies().contains(BODY), 10000));
		// The post starts with no reactions and one comment.
		assertEquals("0 reactions", text(post(BODY), R.id.reactionsCountView));
		assertEquals("1 comment | 0 shares", text(post(BODY), R.id.commentShareCountView));

		((ViewGroup) post(BODY).findViewById(R.id.reactionButtonsContainer)).getChildAt(0).performClick();
		assertTrue(Host.waitFor(() -> "1 reaction".equals(text(post(BODY), R.id.reactionsCountView)), 10000));
		assertTrue(Host.waitFor(() -> firstReactionCount() == 1, 10000));

		post(BODY).findViewById(R.id.commentView).performClick();
		waitForText("Me too! Can't wait for season 2.");
		// The comment field is still empty here, so the server total must stay at one.
		Host.current().findViewById(R.id.commentSubmitView).performClick();
		Host.settle();
		assertEquals(1, comments());

		EditText field = Host.current().findViewById(R.id.commentEditText);
		field.setText("Nice one");
		Host.current().findViewById(R.id.commentSubmitView).performClick();
		// The field is emptied once the server has the comment; until then its text is the one shown.
		assertTrue(Host.waitFor(() -> field.length() == 0, 10000));
		waitForText("Nice one");
		assertEquals(2, comments());

		Host.current().onBackPressed();
		// Back on the post list, the count must be refreshed to two. The wait allows for the
		// reload.
		assertTrue(Host.waitFor(() -> "2 comments | 0 shares".equals(text(post(BODY), R.id.commentShareCountView)), 10000));
	}

	private static int firstReactionCount() {
		// Reads objects[0].social.reactions[0].count from the post row's JSON.
		return ask("/api/row/post?id=1101").getAsJsonArray("objects").get(0).getAsJsonObject()
				.getAsJsonObject("social").getAsJsonArray("reactions").get(0).getAsJsonObject().get("count").getAsInt();
	}

	private static int comments() {
		return ask("/api/row/comments?id=1101").get("total_results").getAsInt();
	}
}
