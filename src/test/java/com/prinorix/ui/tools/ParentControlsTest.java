/*
 * Turns on the age lock from the parental controls screen and then opens an age-restricted video
 * link. The lock message must show on the main activity, the episode details fragment must not be
 * in the section content, and no player may open within two seconds.
 */
package com.prinorix.ui.tools;

import com.prinorix.AppTest;
import com.prinorix.R;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.playback.PlaybackActivity;
import com.prinorix.ui.assets.episode.BaseEpisodeAssetsFragment;
import com.prinorix.ui.CODESMainActivity;

import org.junit.Test;

import stubs.host.Host;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ParentControlsTest extends AppTest {

	@Test
	public void withTheAgeLockOnAnAgeRestrictedVideoDoesNotPlay() {
		launch("nav://parentalcontrols");
		waitForText("Parental controls");
		Host.current().findViewById(R.id.toggleButtonParentControl).performClick();
		// Settling after the tap lets the lock take effect before the link is routed.
		Host.settle();

		RoutingManager.route("video://1005");
		waitForText("This is locked by parental controls.");
		assertTrue(Host.current() instanceof CODESMainActivity);
		// Neither the episode's details nor the player opens.
		assertFalse(((CODESMainActivity) Host.current()).getSupportFragmentManager()
				.findFragmentById(R.id.section_content) instanceof BaseEpisodeAssetsFragment);
		// Waiting the full two seconds for a false result gives the player time to appear if it
		// were going to.
		assertFalse(Host.waitFor(() -> Host.current() instanceof PlaybackActivity, 2000));
	}
}
