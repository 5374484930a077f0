/*
 * fill searches every window for a shown field with the hint and types into it. logIn routes to
 * the login form, fills it in, and waits for a session token before settling.
 */
package com.prinorix.ui.tools.account;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.prinorix.AppTest;
import com.prinorix.app.App;
import com.prinorix.manager.routing.RoutingManager;

import stubs.host.Host;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Fills the account forms as a user types into them. */
public abstract class AccountTestBase extends AppTest {

	/** Types the text into the shown field with this hint. */
	protected static void fill(String hint, String text) {
		EditText field = null;
		for (View root : Host.windows()) {
			// Each window is searched depth first. A later window's match replaces an earlier one,
			// so the last window with such a field wins.
			EditText found = field(root, hint);
			if (found != null) {
				field = found;
			}
		}
		assertNotNull("a field " + hint, field);
		field.setText(text);
	}

	/** Logs in through the login form and waits for the session. */
	protected static void logIn(String username, String password) {
		RoutingManager.route("nav://login");
		waitForText("Log in to your account");
		fill("Username", username);
		fill("Password", password);
		click("Log in");
		// A non-null token marks the session as made. The host is then settled for the work that
		// follows login.
		assertTrue(Host.waitFor(() -> App.getInstance().getToken() != null, 10000));
		Host.settle();
	}

	private static EditText field(View view, String hint) {
		// Hidden views and all their children are never matched.
		if (!view.isShown()) {
			return null;
		}
		if (view instanceof EditText && hint.contentEquals(((EditText) view).getHint())) {
			return (EditText) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				EditText found = field(group.getChildAt(i), hint);
				if (found != null) {
					// Within one window, the first match in depth-first order is returned.
					return found;
				}
			}
		}
		return null;
	}
}
