package com.prinorix.tv;

import android.graphics.drawable.StateListDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prinorix.AppTest;
import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.ui.CODESMainActivity;
import com.prinorix.ui.nowplaying.NowPlayingEpisodeFragment;
import com.connectsdk.device.DevicePickerListView;
import com.samsung.multiscreen.Message;
import com.samsung.multiscreen.Service;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import stubs.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Checks casting end to end against the TV from Service.localTv(): connecting from the cast
 * button, the messages the TV app receives, and the now-playing remote that stands in for phone
 * playback. The test connects and lets six seconds pass so the start-up messages go out. It then
 * opens an episode and expects no PlaybackFragment on the phone but a NowPlayingEpisodeFragment
 * that follows the TV's state. The static helpers sent, click and pick are package-visible because
 * CastRefusedTest in the same package uses them.
 */
public class CastTest extends AppTest {

	@Test
	public void anEpisodeOpenedWhileCastingPlaysOnTheTvFoundNotOnThePhone() {
		CODESMainActivity activity = launch("show://101");
		click(activity.findViewById(R.id.chromeCastButton));
		assertTrue(shows("Connect to a TV"));
		pick("Living Room TV");
		ConnectSDKManager manager = App.graph().connectSDKManager();
		// The connection completes asynchronously, so the test polls the manager instead of
		// asserting at once.
		assertTrue(Host.waitFor(manager::isConnected, 5000));
		// The TV app is given time to start before it is told what to show, then the token.
		Host.advance(Duration.ofSeconds(6));
		assertEquals(Arrays.asList("state://initialize", "show://101", "token://anonymous/Android"), sent());

		click("Launch Day");
		assertTrue(Host.current() instanceof CODESMainActivity);
		// With a device connected, opening an episode must not start the phone's own player.
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("PlaybackFragment"));
		// The TV app answers the screen's polls with what it plays.
		View remote = nowPlaying(activity).getView();
		TextView title = remote.findViewById(R.id.radio_song_name);
		ImageView play = remote.findViewById(R.id.radio_play_btn);
		assertTrue(Host.waitFor(() -> "Launch Day".contentEquals(title.getText()), 5000));
		assertEquals(View.VISIBLE, play.getVisibility());
		// The pause icon shows that the remote takes the TV to be playing; after a play-pause
		// click the test waits for the play icon, which covers the round trip to the TV app.
		assertEquals(R.drawable.pause_button, icon(play));
		click(play);
		assertTrue(Host.waitFor(() -> icon(play) == R.drawable.play_button, 5000));
		// The remote's ivRight button followed by OK ends casting, after which the manager drops
		// its device.
		click(remote.findViewById(R.id.ivRight));
		click("OK");
		assertTrue(Host.waitFor(() -> !manager.hasDevice(), 3000));

		List<String> sent = sent();
		// The screen asks the TV app for its state each second from the episode on.
		assertEquals("state://retrieve", sent.get(sent.indexOf("video://1001") + 1));
		sent.removeIf("state://retrieve"::equals);
		assertEquals(Arrays.asList("state://initialize", "show://101", "token://anonymous/Android",
				"video://1001", "state://playpause", "state://close", "state://close"), sent);
		assertFalse(Service.localTv().getApplication().isConnected());
	}

	private static int icon(ImageView button) {
		// The play button's drawable is a StateListDrawable; the resource its first state drawable
		// was created from identifies which icon is shown.
		return shadowOf(((StateListDrawable) button.getDrawable()).getStateDrawable(0)).getCreatedFromResId();
	}

	/** What the TV app on the stand-in TV was sent, oldest first. */
	static List<String> sent() {
		List<String> sent = new ArrayList<>();
		for (Message message : Service.localTv().getApplication().getReceivedMessages()) {
			// Each message is compared by its data's string form.
			sent.add(message.getData().toString());
		}
		return sent;
	}

	static void click(View view) {
		assertNotNull(view);
		view.performClick();
		Host.settle();
	}

	/** Picks the named device in the shown device picker. */
	static void pick(String name) {
		for (View root : Host.windows()) {
			ListView list = picker(root);
			// A window without a picker gives null, which ends the inner loop at once so the next
			// window is searched.
			for (int i = 0; list != null && i < list.getCount(); i++) {
				if (name.equals(list.getItemAtPosition(i).toString())) {
					// The row view is taken with getChildAt(i), which matches item position i only
					// while the picker's first visible row is item 0.
					list.performItemClick(list.getChildAt(i), i, i);
					Host.settle();
					return;
				}
			}
		}
		throw new AssertionError("no device " + name + " in " + Host.screenTexts());
	}

	/**
	 * Searches depth-first for the first DevicePickerListView under the view and returns null when
	 * there is none.
	 */
	private static ListView picker(View view) {
		if (view instanceof DevicePickerListView) {
			return (ListView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = picker(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the first NowPlayingEpisodeFragment attached to the activity, and fails the test
	 * with the shown texts when there is none.
	 */
	private static Fragment nowPlaying(CODESMainActivity activity) {
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof NowPlayingEpisodeFragment) {
				return fragment;
			}
		}
		throw new AssertionError("no now playing screen in " + Host.screenTexts());
	}
}
