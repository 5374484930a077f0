/*
 * Checks that launching with an episode link opens that episode's details, and that going back
 * reveals the first section, whose menu still lists Books & Games.
 */
package com.prinorix.ui;

import com.prinorix.AppTest;

import org.junit.Test;

import stubs.host.Host;

import static org.junit.Assert.assertTrue;

public class EpisodeLinkStartTest extends AppTest {

	@Test
	public void anEpisodeLinkOpensItsDetailsOverTheFirstSectionWhichKeepsItsMenu() {
		CODESMainActivity main = launch("video://1003");
		waitForText("The Comet Tail");

		main.onBackPressed();
		Host.settle();
		click("Menu");
		assertTrue(shows("Books & Games"));
	}
}
