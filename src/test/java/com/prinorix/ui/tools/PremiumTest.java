/*
 * Logs in, taps a premium episode to get the premium prompt, and follows Learn more to the upgrade
 * page in a web view. The shadowed web view only records the URL, so the test fetches the checkout
 * page itself and posts its form as a browser would. It then hands the form's target to the web
 * view client. The server answers UNPAID, and the user must not become premium. fill types into
 * the first touchable field with the hint, and fetch does a plain GET or a form POST.
 */
package com.prinorix.ui.tools;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.prinorix.AppTest;
import com.prinorix.R;
import com.prinorix.livedata.UserInfoLiveData;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.ui.CODESMainActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import stubs.host.Host;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PremiumTest extends AppTest {

	@Test
	public void aPremiumEpisodeAsksForPremiumAndTheUpgradeCheckoutLeavesTheUserUnpaid() throws Exception {
		launch("nav://login");
		waitForText("Log in to your account");
		fill("Username", "alice");
		fill("Password", "alice123");
		click("Log in");
		assertTrue(Host.waitFor(() -> UserInfoLiveData.isLoggedIn() && !shows("Log in to your account"), 20000));
		Host.settle();

		RoutingManager.route("show://101");
		waitForText("The Comet Tail");
		click("The Comet Tail");
		assertTrue(shows("This is for premium members only."));
		assertTrue(Host.current() instanceof CODESMainActivity);

		click("Learn more");
		waitForText("Upgrade to premium");
		click("Upgrade to premium");
		WebView page = Host.current().findViewById(R.id.webView);
		String checkout = shadowOf(page).getLastLoadedUrl();
		// The checkout URL must point at the content server's upgrade endpoint, with parameters
		// after the question mark.
		assertTrue(checkout, checkout.startsWith(server.baseUrl() + "/api/premium_upgrade?"));

		// What the page does in a browser: the checkout form is sent, and its answer page is opened.
		Matcher form = Pattern.compile("action=\"([^\"]+)\".*name=\"product\" value=\"([^\"]+)\"")
				.matcher(fetch(checkout, null));
		// The pattern is used without DOTALL, so the form's action and the product value must sit
		// on one line, action first. A miss fails here.
		assertTrue(form.find());
		// The product value is posted back with a card field, and the answer page must say UNPAID.
		String answer = fetch(form.group(1), "product=" + form.group(2) + "&card=4111");
		assertTrue(answer, answer.contains("UNPAID"));
		// Passing the action URL to the client lets the app react to the navigation as it would in
		// a browser.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, form.group(1));
		Host.settle();
		assertFalse(UserInfoLiveData.isPremiumUser());
	}

	private static void fill(String hint, String text) {
		for (View view : Host.current().getWindow().getDecorView().getTouchables()) {
			// Only the current window's touchable views are searched, and the first field with the
			// hint gets the text.
			if (view instanceof EditText && hint.contentEquals(((EditText) view).getHint())) {
				((EditText) view).setText(text);
				return;
			}
		}
		throw new AssertionError("a field " + hint + " in " + Host.screenTexts());
	}

	/** Gets the page, or posts the form body to it. */
	private static String fetch(String url, String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// A non-null form makes the request a POST with a URL-encoded body, since setDoOutput
		// switches HttpURLConnection from GET.
		if (form != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		// Reading the input stream completes the request. An HTTP error status makes it throw an
		// IOException.
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
