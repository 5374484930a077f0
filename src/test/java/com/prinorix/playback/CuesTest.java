/*
 * Plays a video that has cues: a static pre-roll ad, a poll shown partway through, and ad skipping
 * for a premium user. Media loads and cue positions come from the log that PlayerTestBase
 * captures. Vote counts are read straight from the content server.
 */
package com.prinorix.playback;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.prinorix.livedata.UserInfoLiveData;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;

import stubs.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CuesTest extends PlayerTestBase {

	@Test
	public void aStaticPreRollComesFirstAPollsVoteReachesTheServerAndAPremiumUserSkipsTheAd() {
		launch("video://1004");
		playFromDetails();
		waitForScreen("Advertisement");
		// The media has not been loaded yet, because the ad plays first.
		assertEquals(0, loads("/media/1004.mp4"));

		// The ad's 5 s, then the video; its poll comes at 10 s.
		assertTrue(advanceUntil(() -> loads("/media/1004.mp4") == 1, Duration.ofSeconds(10)));
		assertFalse(screen().contains("Advertisement"));
		playTo(9000);
		assertTrue(Host.waitFor(() -> screen().contains("Mars"), 10000));
		click("Mars");
		click("Which planet is red?");
		// The vote is confirmed on the server's own count for choice 1311.
		assertTrue(Host.waitFor(() -> votes("1311") == 1, 10000));

		// The vote's answer brings its message, shown once the player closes.
		Host.current().onBackPressed();
		waitForScreen("Thanks for voting!");
		click("OK");

		// Premium state is set directly. The next play must load the media within 3 s, less than
		// the ad's 5 s.
		UserInfoLiveData.setPremiumUser(true);
		playFromDetails();
		// Well within the ad's 5 s: the video starts at once.
		assertTrue(Host.waitFor(() -> loads("/media/1004.mp4") == 2, 3000));
		assertFalse(screen().contains("Advertisement"));
	}

	/** The votes the server counts for a choice of the planet quiz. */
	private static int votes(String choice) {
		try (InputStreamReader in = new InputStreamReader(
				new URL(server.baseUrl() + "/api/row/poll_options?id=1301&poll_mode=results").openStream(), StandardCharsets.UTF_8)) {
			for (JsonElement option : new JsonParser().parse(in).getAsJsonObject().getAsJsonArray("objects")) {
				if (option.getAsJsonObject().get("id").getAsString().equals(choice)) {
					return option.getAsJsonObject().get("count").getAsInt();
				}
			}
			return -1;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
