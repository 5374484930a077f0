package com.prinorix.ui.tools.account;

import android.content.Context;

import com.prinorix.app.App;
import com.prinorix.manager.routing.RoutingManager;

import org.junit.Test;

import stubs.host.Host;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Walks the account flow through the UI. A registration must set a token and show the user's name
 * in the drawer, and logout must clear the token. The login form is then tried with no password,
 * with a wrong one and with the right one. The token stays null until the right password is sent,
 * and afterwards the password must not appear in the preferences file.
 */
public class LoginTest extends AccountTestBase {

	@Test
	public void registerThenLoginThroughTheFormKeepTheTokenAndNameTheUserInTheDrawer() {
		launch(null);
		click("Menu");
		click("Login / Register");
		waitForText("Log in to your account");
		click("Create an account");
		waitForText("Create your account");
		fill("Username", "erin");
		fill("Email", "erin@example.test");
		fill("Password", "erin123");
		click("Sign up");
		// The token is set asynchronously after the sign-up, so the test waits up to 10000 ms for
		// it.
		assertTrue(Host.waitFor(() -> App.getInstance().getToken() != null, 10000));
		Host.settle();
		click("Menu");
		waitForText("erin");
		click("Logout");
		assertNull(App.getInstance().getToken());

		RoutingManager.route("nav://login");
		waitForText("Log in to your account");
		fill("Username", "erin");
		click("Log in");
		// With only the username filled, only the password prompt is shown, and no token is set.
		assertTrue(shows("Enter your password"));
		assertFalse(shows("Enter your username"));
		assertNull(App.getInstance().getToken());

		fill("Password", "erin12");
		click("Log in");
		waitForText("Invalid username or password.");
		click("OK");
		assertNull(App.getInstance().getToken());

		fill("Password", "erin123");
		click("Log in");
		assertTrue(Host.waitFor(() -> App.getInstance().getToken() != null, 10000));
		Host.settle();
		click("Menu");
		waitForText("erin");
		// the typed password is not stored in the preferences
		assertFalse(App.getInstance().getSharedPreferences("TG", Context.MODE_PRIVATE).getAll().containsValue("erin123"));
	}
}
