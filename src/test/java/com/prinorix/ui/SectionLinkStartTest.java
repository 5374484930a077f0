/*
 * Checks that a section link at launch opens that section by itself: its item appears and the
 * first section's Launch Day does not.
 */
package com.prinorix.ui;

import com.prinorix.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertFalse;

public class SectionLinkStartTest extends AppTest {

	@Test
	public void aSectionLinkOpensThatSectionAloneOverTheFirst() {
		launch("nav://section/1");

		waitForText("Lily Pad Jump");
		assertFalse(shows("Launch Day"));
	}
}
