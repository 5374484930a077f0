/*
 * Logs in as dave, opens the profile screen and waits until the current name reads Dave, which
 * shows that the names have loaded. One click on the second wheel makes the name Dave Blue, and
 * after saving and leaving the screen the drawer shows dave blue.
 */
package com.prinorix.ui.tools.account;

import android.widget.TextView;

import com.prinorix.R;
import com.prinorix.manager.routing.RoutingManager;

import org.junit.Test;

import stubs.host.Host;

import static org.junit.Assert.assertTrue;

public class OneWordNameProfileTest extends AccountTestBase {

	@Test
	public void theWheelsAddToAOneWordScreenName() {
		launch(null);
		logIn("dave", "dave123");
		RoutingManager.route("nav://profile");
		waitForText("My profile");
		TextView name = Host.current().findViewById(R.id.textAvatar);
		assertTrue(Host.waitFor(() -> name.getText().toString().equals("Dave"), 10000));
		Host.current().findViewById(R.id.wheel_view2).performClick();
		waitForText("Dave Blue");
		click("Save");
		assertTrue(Host.waitFor(() -> !shows("My profile"), 10000));
		click("Menu");
		waitForText("dave blue");
	}
}
