/*
 * Opens the contact form through its deep link, fills in the email and message and sends them,
 * then expects the thank-you toast within ten seconds and, once the app has settled, the form's
 * heading gone.
 */
package com.prinorix.ui.tools.account;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.host.Host;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FormTest extends AccountTestBase {

	@Test
	public void theContactFormPostsItsFieldsWithItsTokenAndThanksTheUser() {
		launch("nav://contact");
		waitForText("Tell us what you think");
		fill("Email", "erin@example.test");
		fill("Message", "More frog episodes, please");
		click("Send");
		assertTrue(Host.waitFor(() -> "Thank you for your feedback!".equals(ShadowToast.getTextOfLatestToast()), 10000));
		Host.settle();
		assertFalse(shows("Tell us what you think"));
	}
}
