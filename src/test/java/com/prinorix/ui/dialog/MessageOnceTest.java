/*
 * Checks that a message marked once is shown a single time even though the show screen queues it
 * twice: after one check and one OK, its text is no longer on screen.
 */
package com.prinorix.ui.dialog;

import com.prinorix.AppTest;
import com.prinorix.manager.messages.MessageManager;

import org.junit.Test;

import stubs.host.Host;

import static org.junit.Assert.assertFalse;

public class MessageOnceTest extends AppTest {

	@Test
	public void aOnceMessageQueuedTwiceByTheShowsTwoListsShowsOnce() {
		launch("show://101");
		waitForText("Moon Picnic");
		// the show's two season lists queue its message twice; the check the main screen makes at its launch
		MessageManager.getInstance().checkMessages();
		waitForText("Welcome aboard!");
		click("OK");
		Host.settle();
		assertFalse(shows("Welcome aboard!"));
	}
}
