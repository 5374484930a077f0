/*
 * Follows autoplay through the suggestion screens. Each 30 s media ends within 31 s of app clock,
 * and after the 10 s countdown the next episode loads. With max_autoplays at 3, the countdown
 * after the third play closes the player instead. Every media load is counted from the captured
 * log.
 */
package com.prinorix.playback;

import com.prinorix.R;
import com.prinorix.livedata.UserInfoLiveData;
import com.prinorix.ui.CODESMainActivity;

import java.time.Duration;

import org.junit.Test;

import stubs.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PlaybackTest extends PlayerTestBase {

	@Test
	public void aVideosLinkPlaysItsMediaThenSuggestionsAutoplayTheNextUntilMaxAutoplays() {
		launch("video://1002");
		// The next episode is premium: this user may autoplay it.
		UserInfoLiveData.setPremiumUser(true);
		playFromDetails();
		assertTrue(Host.waitFor(() -> loads("/media/1002.mp4") == 1, 10000));
		// video_start is confirmed from the app's logged request line.
		assertTrue(logged("REQUEST post " + server.baseUrl() + "/api/video_start"));

		// The end of the 30 s media: suggestions, and after their 10 s countdown the next episode.
		Host.advance(Duration.ofSeconds(31));
		waitForScreen("Up next");
		assertTrue(screen().contains("The Comet Tail"));
		Host.advance(Duration.ofSeconds(11));
		assertTrue(Host.waitFor(() -> loads("/media/1003.mp4") == 1, 10000));

		// The last episode has no next one; a suggestion brings Moon Picnic back, the third play.
		Host.advance(Duration.ofSeconds(31));
		waitForScreen("You may also like");
		// imSuggest2 is the suggestion that brings the first episode back.
		tap(R.id.imSuggest2);
		assertTrue(Host.waitFor(() -> loads("/media/1002.mp4") == 2, 10000));
		Host.advance(Duration.ofSeconds(31));
		waitForScreen("The Comet Tail");

		// max_autoplays is 3: the countdown ends the player instead of playing The Comet Tail.
		Host.advance(Duration.ofSeconds(11));
		assertTrue(Host.waitFor(() -> Host.current() instanceof CODESMainActivity, 10000));
		// Still 1, because the last countdown did not load the next episode a second time.
		assertEquals(1, loads("/media/1003.mp4"));
	}
}
