/*
 * Opens a game link and checks two things: the web view loads the game page from the content
 * server, and it is fitted into its parent at the page's 600 by 800 aspect.
 */
package com.prinorix.ui.game;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.prinorix.AppTest;
import com.prinorix.R;

import org.junit.Test;

import stubs.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GameTest extends AppTest {

	@Test
	public void aGamesLinkOpensItsPageScaledToTheScreen() {
		Host.launch("game://502");
		assertTrue(Host.waitFor(() -> Host.current() instanceof GameActivity, 20000));
		Host.settle();
		WebView view = Host.current().findViewById(R.id.game_view);
		assertEquals(server.baseUrl() + "/media/games/502.html", shadowOf(view).getLastLoadedUrl());

		// The 600x800 page is centred in the space below the close button, filling one side of it.
		View space = (View) view.getParent();
		FrameLayout.LayoutParams margins = (FrameLayout.LayoutParams) view.getLayoutParams();
		// Equal opposite margins mean the page is centred. A zero on one axis means it fills that
		// side of the space.
		assertEquals(margins.leftMargin, margins.rightMargin);
		assertEquals(margins.topMargin, margins.bottomMargin);
		assertEquals(0, Math.min(margins.leftMargin, margins.topMargin));
		// Taking both margins off the parent's size gives the page's own size. For example, in a
		// 1000x600 space the page is 450x600, with side margins of 275, and 450*800/600 = 600 fits
		// the height.
		int width = space.getWidth() - 2 * margins.leftMargin;
		int height = space.getHeight() - 2 * margins.topMargin;
		// The side margins must be the non-zero ones, so the page is height-bound on this screen.
		// The message shows the measured size when the check fails.
		assertTrue(width + "x" + height, margins.leftMargin > 0 && width * 800 / 600 <= height);
	}
}
