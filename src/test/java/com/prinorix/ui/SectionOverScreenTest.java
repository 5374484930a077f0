/*
 * Checks that a section picked from the drawer over an open Parental Controls screen is drawn on
 * top and keeps the menu. It also checks that closing the premium web page returns to Home on top
 * with the menu. No purchase happens, so the user stays non-premium.
 */
package com.prinorix.ui;

import android.webkit.WebView;

import com.prinorix.R;
import com.prinorix.livedata.UserInfoLiveData;
import com.prinorix.ui.tools.account.AccountTestBase;

import org.junit.Test;

import stubs.host.Host;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SectionOverScreenTest extends AccountTestBase {

	@Test
	public void aSectionPickedOverAScreenIsDrawnOnTopWithItsMenu() {
		CODESMainActivity main = launch(null);
		logIn("dave", "dave123");
		click("Menu");
		click("Parental Controls");
		waitForText("Parental controls");
		click("Menu");
		click("Radio");
		assertTrue(drawnOnTop(main, main.getSupportFragmentManager().findFragmentByTag("Radio")));
		assertTrue(shows("Menu"));

		click("Menu");
		click("Go Premium");
		waitForText("Upgrade to premium");
		click("Upgrade to premium");
		WebView page = main.findViewById(R.id.webView);
		// The WebViewClient installed on the page is handed the close page's URL directly, as if
		// the page had navigated there.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, server.baseUrl() + "/static/close-view.html");
		Host.settle();
		assertTrue(drawnOnTop(main, main.getSupportFragmentManager().findFragmentByTag("Home")));
		assertTrue(shows("Menu"));
		assertFalse(UserInfoLiveData.isPremiumUser());
	}
}
