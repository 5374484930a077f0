/*
 * Logs in through the app, marks a video as a favorite, then logs out from the drawer. It checks
 * that the token, the stored password and the local favorites are all cleared, and that the drawer
 * offers login again.
 */
package com.prinorix.app;

import android.text.TextUtils;

import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.ui.tools.account.AccountTestBase;
import com.prinorix.utils.SharedPreffUtils;

import org.junit.Test;

import stubs.host.Host;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LogoutTest extends AccountTestBase {

	@Test
	public void logoutFromTheDrawerClearsTheTokenThePasswordAndTheFavorites() {
		launch(null);
		logIn("alice", "alice123");
		RoutingManager.route("video://1002");
		waitForText("Favorite");
		click("Favorite");
		waitForText("Added to your favorites. You will find it in My Favorites.");
		click("OK");
		// The favorite is confirmed as stored first, so its absence after logout can only come
		// from the logout.
		assertTrue(App.graph().localContentManager().isFavorite("1002"));

		// Back leaves the details screen so that the drawer's Menu item can be reached.
		Host.current().onBackPressed();
		Host.settle();
		click("Menu");
		click("Logout");
		assertNull(App.getInstance().getToken());
		assertTrue(TextUtils.isEmpty(SharedPreffUtils.getUserPassword()));
		assertFalse(App.graph().localContentManager().isFavorite("1002"));
		click("Menu");
		waitForText("Login / Register");
	}
}
