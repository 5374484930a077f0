/*
 * Views are found by walking every window from Host.windows and keeping only shown views of the
 * wanted type. Later matches replace earlier ones, so fill and post return the last match in that
 * walk, which is the top screen's. ask reads the content server's JSON outside the app, so tests
 * can confirm what the app sent.
 */
package com.prinorix.ui.social;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prinorix.AppTest;
import com.prinorix.R;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stubs.host.Host;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Steps the social tests share: logging in through the app's form, finding posts on screen, asking the server. */
public abstract class SocialTestBase extends AppTest {

	/** Starts the app on its login form and logs in as the user, as a person does. */
	protected void launchLoggedIn(String username, String password) {
		launch("nav://login");
		waitForText("Log in to your account");
		fill("Username", username);
		fill("Password", password);
		click("Log in");
		// The wait ends only when the menu shows and the login title is gone. The host is then
		// settled for the screens that follow login.
		assertTrue("logged in", Host.waitFor(() -> shows("Menu") && !shows("Log in to your account"), 20000));
		Host.settle();
	}

	protected static void fill(String hint, String text) {
		EditText field = null;
		for (View view : views(EditText.class)) {
			CharSequence fieldHint = ((EditText) view).getHint();
			// Fields with no hint are skipped. Among the fields with this hint, the last one found
			// gets the text.
			if (fieldHint != null && hint.contentEquals(fieldHint.toString())) {
				field = (EditText) view;
			}
		}
		assertNotNull("a field " + hint + " in " + Host.screenTexts(), field);
		field.setText(text);
	}

	/** The texts of the post bodies on screen, in screen order. */
	protected static List<String> postBodies() {
		List<String> bodies = new ArrayList<>();
		for (View view : views(TextView.class)) {
			// Only body texts whose direct parent is an item_layout count as post bodies, so other
			// body texts on screen are left out.
			if (view.getId() == R.id.body && view.getParent() != null && ((View) view.getParent()).getId() == R.id.item_layout) {
				// The text is trimmed, so surrounding spaces do not affect the comparisons.
				bodies.add(((TextView) view).getText().toString().trim());
			}
		}
		return bodies;
	}

	/** The cell of the post with this body that was shown last (the top screen's). */
	protected static View post(String body) {
		View cell = null;
		for (View view : views(TextView.class)) {
			if (view.getId() == R.id.body && body.equals(((TextView) view).getText().toString().trim())) {
				// The cell is the body's direct parent, which holds the count views the tests read
				// by id.
				cell = (View) view.getParent();
			}
		}
		assertNotNull("a post " + body + " in " + Host.screenTexts(), cell);
		return cell;
	}

	protected static String text(View parent, int id) {
		// The view with this id must be a TextView inside the parent.
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** What the content server answers to a GET of this path, read without the app. */
	protected static JsonObject ask(String path) {
		try (InputStreamReader in = new InputStreamReader(new URL(server.baseUrl() + path).openStream(), StandardCharsets.UTF_8)) {
			// Any network or parse failure becomes an IllegalStateException, so callers need not
			// declare exceptions. An answer that is not a JSON object fails the cast.
			return new JsonParser().parse(in).getAsJsonObject();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static List<View> views(Class<? extends View> type) {
		List<View> found = new ArrayList<>();
		for (View root : Host.windows()) {
			collect(root, type, found);
		}
		return found;
	}

	private static void collect(View view, Class<? extends View> type, List<View> found) {
		// A hidden view ends the walk for its whole subtree.
		if (!view.isShown()) {
			return;
		}
		// A match is recorded, and if it is a group its children are still searched.
		if (type.isInstance(view)) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), type, found);
			}
		}
	}
}
