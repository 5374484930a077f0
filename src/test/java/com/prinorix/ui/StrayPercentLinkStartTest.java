/*
 * Launching a link whose percent sign starts no valid escape must still reach the search results
 * screen.
 */
package com.prinorix.ui;

import com.prinorix.AppTest;

import org.junit.Test;

public class StrayPercentLinkStartTest extends AppTest {

	@Test
	public void aLinkWithAPercentSignThatStartsNoEscapeStillOpensItsScreen() {
		launch("search://50%off");
		waitForText("Results");
	}
}
