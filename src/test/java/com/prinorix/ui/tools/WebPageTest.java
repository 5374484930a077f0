/*
 * Opens the about link and checks that the screen titled About loads the content server's static
 * about page into its web view.
 */
package com.prinorix.ui.tools;

import android.webkit.WebView;

import com.prinorix.AppTest;
import com.prinorix.R;

import org.junit.Test;

import stubs.host.Host;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class WebPageTest extends AppTest {

	@Test
	public void theAboutLinkLoadsTheServedAboutPageUnderItsTitle() {
		launch("nav://about");
		waitForText("About");
		WebView page = Host.current().findViewById(R.id.webView);
		assertEquals(server.baseUrl() + "/static/about.html", shadowOf(page).getLastLoadedUrl());
	}
}
