/*
 * Drives the radio from the drawer. A logged-out tap on a station asks for login. After logging
 * in, the listener plays a station, likes a track, reaches the next track after a minute, skips
 * until the server's limit, then pauses and resumes with the media button and stops on an
 * audio-becoming-noisy broadcast. Every MediaPlayer the app creates is recorded through
 * ShadowMediaPlayer's create listener, and the last one shows the current state and data source.
 */
package com.prinorix.radio;

import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.prinorix.AppTest;
import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.livedata.UserInfoLiveData;
import com.prinorix.ui.CODESMainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class RadioTest extends AppTest {

	private final List<ShadowMediaPlayer> players = new ArrayList<>();

	@Before
	public void watchPlayers() {
		// The create listener is set before each test, and the list keeps every player in creation
		// order.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	@Test
	public void aLoggedInListenerPlaysAStationLikesSkipsUpToTheLimitAndUnplugsTheHeadset() {
		launch(null);
		click("Menu");
		click("Radio");
		waitForText("Kids Hits");
		click("Kids Hits");
		assertTrue(shows("Log in to listen to the radio."));
		click("Login / Register");
		waitForText("Log in to your account");
		fill("Username", "alice");
		fill("Password", "alice123");
		click("Log in");
		// Login finishes only when UserInfoLiveData reports a user and the main screen is back on
		// top, within 20 s.
		assertTrue(Host.waitFor(() -> UserInfoLiveData.isLoggedIn() && Host.current() instanceof CODESMainActivity, 20000));
		Host.settle();

		click("Menu");
		click("Radio");
		waitForText("Kids Hits");
		click("Kids Hits");
		waitForText("Rocket Song");
		assertTrue(shows("by The Comets"));
		assertPlaying("3011");

		clickView(R.id.radio_like_btn);
		waitForText("Liked");
		click("OK");

		// Advancing the app clock by 61 s brings the next track.
		Host.advance(Duration.ofSeconds(61));
		waitForText("Moon Walk");
		assertPlaying("3012");

		clickView(R.id.radio_next_station_btn);
		waitForText("Hop Hop Hop");
		assertPlaying("3013");

		// Back leaves the radio screen; the global radio icon reopens it on the same track.
		Host.current().onBackPressed();
		Host.settle();
		assertFalse(shows("Hop Hop Hop"));
		clickView(R.id.global_radio_icon);
		waitForText("Hop Hop Hop");

		// The counter starts at 2 because one skip has already been made. The loop stops after
		// skip 7 or as soon as the limit message shows.
		for (int skip = 2; skip <= 7 && !shows("You have reached the skip limit."); skip++) {
			clickView(R.id.radio_next_station_btn);
		}
		waitForText("You have reached the skip limit.");
		click("OK");
		// Reaching the limit leaves the current track playing.
		assertEquals(ShadowMediaPlayer.State.STARTED, last().getState());

		pressMediaButton();
		assertEquals(ShadowMediaPlayer.State.PAUSED, last().getState());
		pressMediaButton();
		assertEquals(ShadowMediaPlayer.State.STARTED, last().getState());

		// This broadcast is what the system sends when audio output is about to switch away, for
		// example on headset unplug. The player must leave STARTED and the stream manager must
		// report not playing.
		App.getInstance().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		Host.settle();
		assertTrue(last().getState() != ShadowMediaPlayer.State.STARTED);
		assertFalse(RadioHolder.getStreamManager().isPlaying());
	}

	private void assertPlaying(String trackId) {
		assertTrue(Host.waitFor(() -> last().getState() == ShadowMediaPlayer.State.STARTED, 5000));
		// A track id is expected at /media/tracks/ followed by the id and .mp3 on the server.
		assertEquals(DataSource.toDataSource(server.baseUrl() + "/media/tracks/" + trackId + ".mp3"), last().getDataSource());
	}

	private static void pressMediaButton() {
		App.getInstance().sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
				.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)));
		Host.settle();
	}

	private ShadowMediaPlayer last() {
		// Throws if the app has created no player yet.
		return players.get(players.size() - 1);
	}

	private static void clickView(int id) {
		// Searches only the top activity's views, not its dialogs.
		View view = Host.current().findViewById(id);
		assertNotNull(view);
		view.performClick();
		Host.settle();
	}

	private static void fill(String hint, String text) {
		// The first field with this hint, in any window, receives the text.
		for (View root : Host.windows()) {
			EditText field = field(root, hint);
			if (field != null) {
				field.setText(text);
				return;
			}
		}
		throw new AssertionError("no field " + hint + " in " + Host.screenTexts());
	}

	private static EditText field(View view, String hint) {
		// The hint is checked for null first, since contentEquals needs a non-null argument.
		if (view instanceof EditText && ((EditText) view).getHint() != null
				&& hint.contentEquals(((EditText) view).getHint())) {
			return (EditText) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText found = field(((ViewGroup) view).getChildAt(i), hint);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
