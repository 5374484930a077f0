package com.prinorix.ui.tools;

import android.webkit.WebView;

import com.dd.plist.NSDictionary;
import com.prinorix.AppTest;
import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.manager.configuration.plist.PListLoader;

import org.junit.Before;
import org.junit.Test;

import stubs.host.Host;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class WebPageTest extends AppTest {

	/** The plist's static pages live on the content server; here it runs on its own port. */
	@Before
	public void pointStaticPagesAtTheServer() {
		NSDictionary constants = new NSDictionary();
		constants.put("static_root_path", server.baseUrl() + "/static/");
		new PListLoader().loadObjectFromDict(App.graph().configurationManager().getConfig().getConstants(), constants);
	}

	@Test
	public void theAboutLinkLoadsTheServedAboutPageUnderItsTitle() {
		launch("nav://about");
		waitForText("About");
		WebView page = Host.current().findViewById(R.id.webView);
		assertEquals(server.baseUrl() + "/static/about.html", shadowOf(page).getLastLoadedUrl());
	}
}
