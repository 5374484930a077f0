/*
 * Checks a plain launch: the first section's rows show, the drawer lists the sections, and picking
 * Books & Games replaces the first section's rows with its own.
 */
package com.prinorix.ui;

import com.prinorix.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

	@Test
	public void theLauncherOpensTheDrawerAndTheFirstSectionsRowsAndAnotherSectionShowsItsOwn() {
		launch(null);
		assertTrue(shows("Captain Comet"));
		assertTrue(shows("Launch Day"));

		click("Menu");
		assertTrue(shows("Books & Games"));
		assertTrue(shows("Radio"));
		assertTrue(shows("Community"));

		click("Books & Games");
		waitForText("Lily Pad Jump");
		assertFalse(shows("Launch Day"));
	}
}
