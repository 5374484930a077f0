package com.prinorix.ui.tools.account;

import com.prinorix.app.App;
import com.prinorix.manager.routing.RoutingManager;

import org.junit.Test;

import stubs.host.Host;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AccountTestBase {

	@Test
	public void registerThenLoginThroughTheFormKeepTheTokenAndNameTheUserInTheDrawer() {
		launch("nav://register");
		waitForText("Create your account");
		fill("Username", "dave");
		fill("Email", "dave@example.test");
		fill("Password", "dave123");
		click("Sign up");
		assertTrue(Host.waitFor(() -> App.getInstance().getToken() != null, 10000));
		Host.settle();
		click("Menu");
		assertTrue(shows("dave"));
		click("Logout");
		assertNull(App.getInstance().getToken());

		RoutingManager.route("nav://login");
		waitForText("Log in to your account");
		fill("Username", "dave");
		click("Log in");
		assertTrue(shows("Enter your password"));
		assertFalse(shows("Enter your username"));
		assertNull(App.getInstance().getToken());

		fill("Password", "dave12");
		click("Log in");
		waitForText("Invalid username or password.");
		click("OK");
		assertNull(App.getInstance().getToken());

		fill("Password", "dave123");
		click("Log in");
		assertTrue(Host.waitFor(() -> App.getInstance().getToken() != null, 10000));
		Host.settle();
		click("Menu");
		assertTrue(shows("dave"));
	}
}
