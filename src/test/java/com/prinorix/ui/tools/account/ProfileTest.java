/*
 * Logs in as alice and waits on the profile screen for the name to start with Happy Green Frog.
 * One click on each of the three wheels gives Sleepy Silver Owl, and after saving, the drawer must
 * show that name in lower case.
 */
package com.prinorix.ui.tools.account;

import android.widget.TextView;

import com.prinorix.R;
import com.prinorix.manager.routing.RoutingManager;

import org.junit.Test;

import stubs.host.Host;

import static org.junit.Assert.assertTrue;

public class ProfileTest extends AccountTestBase {

	@Test
	public void namesPickedOnTheWheelsAreSavedAsTheScreenName() {
		launch(null);
		logIn("alice", "alice123");
		RoutingManager.route("nav://profile");
		waitForText("My profile");
		// the names have come when the current name shows
		TextView name = Host.current().findViewById(R.id.textAvatar);
		assertTrue(Host.waitFor(() -> name.getText().toString().startsWith("Happy Green Frog"), 10000));
		Host.current().findViewById(R.id.wheel_view1).performClick();
		Host.current().findViewById(R.id.wheel_view2).performClick();
		Host.current().findViewById(R.id.wheel_view3).performClick();
		// After one click per wheel, all three words have changed from the starting name.
		waitForText("Sleepy Silver Owl");
		click("Save");
		assertTrue(Host.waitFor(() -> !shows("My profile"), 10000));
		click("Menu");
		waitForText("sleepy silver owl");
	}
}
