/*
 * Checks drawing order as screens stack in the main activity. Parental Controls, opened from the
 * drawer over a show, must be on top in rootLayout, and a show routed after it must be on top in
 * section_content. drawnOnTop here picks the container's fragment and hands it to the inherited
 * overload.
 */
package com.prinorix.ui;

import android.support.v4.app.Fragment;

import com.prinorix.AppTest;
import com.prinorix.R;
import com.prinorix.manager.routing.RoutingManager;

import org.junit.Test;

import stubs.host.Host;

import static org.junit.Assert.assertTrue;

public class ScreenOverShowTest extends AppTest {

	@Test
	public void aScreenOpenedFromTheDrawerOverAShowIsDrawnOnTopAndAShowOpenedOverItToo() {
		CODESMainActivity main = launch("show://101");
		waitForText("You may also like");

		click("Menu");
		click("Parental Controls");
		waitForText("Parental controls");
		assertTrue(drawnOnTop(main, R.id.rootLayout));

		RoutingManager.route("show://102");
		// Routing is asynchronous, so the check is polled for up to ten seconds.
		assertTrue(Host.waitFor(() -> drawnOnTop(main, R.id.section_content), 10000));
	}

	/** Whether the view drawn at the screen's centre belongs to the last screen in the container. */
	private static boolean drawnOnTop(CODESMainActivity main, int container) {
		return drawnOnTop(main, main.getSupportFragmentManager().findFragmentById(container));
	}
}
