package com.prinorix.ui.tools;

import android.support.v4.app.FragmentActivity;

import com.prinorix.R;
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
		play();
		assertTrue(shows("Log in to watch this."));
		click("Cancel");

		logIn("bob", "bob123");
		RoutingManager.route("video://1003");
		waitForText("The Comet Tail");
		play();
		assertTrue(shows("This is for premium members only."));
		assertTrue(Host.current() instanceof CODESMainActivity);
		click("Cancel");

		UserInfoLiveData.setPremiumUser(true);
		play();
		assertTrue(Host.waitFor(() -> Host.current() instanceof PlaybackActivity, 10000));
	}

	/** Taps Play on the episode's details. */
	private static void play() {
		((FragmentActivity) Host.current()).getSupportFragmentManager().findFragmentById(R.id.section_content)
				.getView().findViewById(R.id.play).performClick();
		Host.settle();
	}
}
