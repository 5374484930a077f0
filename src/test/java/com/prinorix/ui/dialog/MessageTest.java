/*
 * Follows a message from the News section to its option. Its button routes to a show, the show's
 * assets queue their own message, and a manual check shows it with its body text. Both contexts
 * then report that they need no more showing.
 */
package com.prinorix.ui.dialog;

import com.prinorix.AppTest;
import com.prinorix.manager.messages.MessageManager;
import com.prinorix.playback.PlaybackActivity;

import org.junit.Test;

import stubs.host.Host;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MessageTest extends AppTest {

	@Test
	public void aSectionsMessageRoutesItsOptionAndTheShowsMessageComesWithItsAssetsOnce() {
		launch(null);
		click("Menu");
		click("News");
		waitForText("Fresh news");

		click("See the show");
		waitForText("Moon Picnic");
		// the message that came with the show's assets is queued for the next check, as the main
		// screen makes at its launch
		MessageManager.getInstance().checkMessages();
		waitForText("Welcome aboard!");
		assertTrue(shows("New episodes of Captain Comet every week."));
		// both contexts are "once" in messages_on
		assertFalse(MessageManager.getInstance().shouldShowMessageForContext("news"));
		assertFalse(MessageManager.getInstance().shouldShowMessageForContext("101"));

		// This option leaves for the player, and the welcome text staying away there shows the
		// message was queued only once.
		click("Watch now");
		assertTrue(Host.waitFor(() -> Host.current() instanceof PlaybackActivity, 10000));
		assertFalse(shows("Welcome aboard!"));
	}
}
