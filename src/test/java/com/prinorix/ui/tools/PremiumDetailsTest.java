/*
 * Plays a premium episode from its details three times. Logged out, it asks for a login. Logged in
 * without premium, it asks for premium and stays on the main activity. With the premium flag set
 * in UserInfoLiveData, it opens the player.
 */
package com.prinorix.ui.tools;

import com.prinorix.livedata.UserInfoLiveData;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.playback.PlaybackActivity;
import com.prinorix.ui.CODESMainActivity;
import com.prinorix.ui.tools.account.AccountTestBase;

import org.junit.Test;

import stubs.host.Host;

import static org.junit.Assert.assertTrue;

public class PremiumDetailsTest extends AccountTestBase {

	@Test
	public void aPremiumEpisodesDetailsPlayAsksForALoginThenForPremiumAndPlaysOnlyForPremium() {
		launch("video://1003");
		waitForText("The Comet Tail");
		playFromDetails();
		assertTrue(shows("Log in to watch this."));
		click("Cancel");

		logIn("bob", "bob123");
		RoutingManager.route("video://1003");
		waitForText("The Comet Tail");
		playFromDetails();
		assertTrue(shows("This is for premium members only."));
		assertTrue(Host.current() instanceof CODESMainActivity);
		click("Cancel");

		// The flag is set directly, with no purchase, so only the gate's reading of it is tested.
		UserInfoLiveData.setPremiumUser(true);
		playFromDetails();
		assertTrue(Host.waitFor(() -> Host.current() instanceof PlaybackActivity, 10000));
	}
}
