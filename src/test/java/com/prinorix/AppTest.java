/*
 * Base for Robolectric tests that drive the whole app. A ContentServer starts once per test class
 * on a free port, and before each test Host is prepared with that port. Helpers launch the app,
 * wait for texts, and click views by their text. drawnOnTop() hit-tests the view tree at the
 * screen's centre to tell which fragment is actually visible. restartServer() brings the server
 * back on the same port after a test has stopped it.
 */
package com.prinorix;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.prinorix.ui.CODESMainActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.host.Host;
import stubs.server.ContentServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Runs the app as it is joined: the content server stand-in on a free loopback port, the host's
 * part from stubs/host, the app started from its launcher intent.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static ContentServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets ContentServer pick any free port; later code reads it back through
		// server.port().
		server = ContentServer.start(0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Starts the server again on its port, after a test has stopped it. */
	protected static void restartServer() {
		try {
			// The same port is reused because prepareHost() passes that port to Host, and a new
			// port would not match it.
			server = ContentServer.start(server.port());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Before
	public void prepareHost() {
		Host.prepare(server.port());
	}

	/** Starts the app from the launcher, the link as its data, and waits for the main screen. */
	protected CODESMainActivity launch(String link) {
		Host.launch(link);
		// Polls Host.current() for up to 20 s, then settles pending work before handing back the
		// activity.
		assertTrue("the main screen opens", Host.waitFor(() -> Host.current() instanceof CODESMainActivity, 20000));
		Host.settle();
		return (CODESMainActivity) Host.current();
	}

	protected static boolean shows(String text) {
		return Host.screenTexts().contains(text);
	}

	protected static void waitForText(String text) {
		assertTrue("shows " + text + " in " + Host.screenTexts(), Host.waitFor(() -> shows(text), 10000));
	}

	/** Clicks the visible text drawn on top, or the nearest clickable view that holds it. */
	protected static void click(String text) {
		// A match in each window replaces the one before, so the match in the last window listed
		// wins, for example a dialog over the main screen.
		View view = null;
		for (View root : Host.windows()) {
			View found = find(root, text);
			if (found != null) {
				view = found;
			}
		}
		assertNotNull("shows " + text + " in " + Host.screenTexts(), view);
		// Climbs parents until it reaches a clickable view. If no ancestor is clickable, the root
		// reached gets the click.
		while (!view.isClickable() && view.getParent() instanceof View) {
			ViewParent parent = view.getParent();
			view = (View) parent;
		}
		view.performClick();
		Host.settle();
	}

	/** Taps Play on the episode details that the top activity shows. */
	protected static void playFromDetails() {
		((FragmentActivity) Host.current()).getSupportFragmentManager().findFragmentById(R.id.section_content)
				.getView().findViewById(R.id.play).performClick();
		Host.settle();
	}

	/** Whether the view drawn at the screen's centre belongs to the screen. */
	protected static boolean drawnOnTop(CODESMainActivity main, Fragment screen) {
		View decor = main.getWindow().getDecorView();
		// Starts from the deepest view at the decor's centre and walks up its parents. It returns
		// true as soon as the fragment's root view is on that chain, and false when the fragment
		// is null or absent.
		for (View view = top(decor, decor.getWidth() / 2, decor.getHeight() / 2); view != null;
				view = view.getParent() instanceof View ? (View) view.getParent() : null) {
			if (screen != null && view == screen.getView()) {
				return true;
			}
		}
		return false;
	}

	/** The shown view drawn last at the point, given in its parent's coordinates; an empty group with no background is not drawn. */
	private static View top(View view, int x, int y) {
		// x and y are in the parent's coordinates, so they are compared directly with this view's
		// left, top, right and bottom.
		if (!view.isShown() || x < view.getLeft() || x >= view.getRight() || y < view.getTop() || y >= view.getBottom()) {
			return null;
		}
		boolean empty = true;
		if (view instanceof ViewGroup) {
			// Children are tried from last to first because a later child is drawn over earlier
			// ones.
			for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
				View child = ((ViewGroup) view).getChildAt(i);
				// Converts the point into this view's content coordinates by subtracting its left
				// and top and adding its scroll. For example, a view at left 100 scrolled by 20
				// maps x 150 to 70 for its children.
				View found = top(child, x - view.getLeft() + view.getScrollX(), y - view.getTop() + view.getScrollY());
				if (found != null) {
					return found;
				}
				empty &= !child.isShown();
			}
		}
		// A group with no shown child and no background draws nothing, so it returns null and the
		// search goes on to siblings beneath. A group with a shown child that missed the point is
		// returned as the hit itself.
		return view instanceof ViewGroup && empty && view.getBackground() == null ? null : view;
	}

	private static View find(View view, String text) {
		if (!view.isShown()) {
			return null;
		}
		// contentEquals compares the view's CharSequence, spanned or not, character by character
		// with the wanted text.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Children are searched from last to first, so the topmost match within one window is
			// found first.
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
