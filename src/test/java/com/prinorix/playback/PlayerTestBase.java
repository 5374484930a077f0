/*
 * Steps the playback tests share. A Timber tree planted before each test captures every log line,
 * and helpers derive media loads and player position from those lines. Other helpers step the app
 * clock, read the texts of the top activity and its dialogs, tap views, and start playback from an
 * episode's details. advanceUntil() is the only helper here that moves the clock; the others read
 * state at the moment they are called.
 */
package com.prinorix.playback;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prinorix.AppTest;
import com.prinorix.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;

import stubs.host.Host;
import timber.log.Timber;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Steps the playback tests share: the app's log, the player's screen, the episode's play button. */
public abstract class PlayerTestBase extends AppTest {

	/** What the app logs through Timber, e.g. "REQUEST post http://.../api/video_start" or the player's loadStarted. */
	protected final List<String> log = new CopyOnWriteArrayList<>();

	@Before
	public void readTheLog() {
		Timber.plant(new Timber.Tree() {
			@Override
			protected void log(int priority, String tag, String message, Throwable t) {
				// Each entry is the tag, one space, then the message, which is the shape
				// position() parses.
				log.add(tag + " " + message);
			}
		});
	}

	protected boolean logged(String text) {
		return log.stream().anyMatch(line -> line.contains(text));
	}

	/** How many times the player has started loading this media file of the server. */
	protected long loads(String media) {
		// A line counts as a load when it holds "loadStarted [" and ends with the full media URL
		// and "]", so each path matches only its own file.
		return log.stream().filter(line -> line.contains("loadStarted [") && line.endsWith(server.baseUrl() + media + "]")).count();
	}

	/** Runs the app's clock on in small steps until the condition holds, for at most this long of it. */
	protected static boolean advanceUntil(BooleanSupplier condition, Duration most) {
		// Checks before each 100 ms step and once more after the last, so 10 s gives 100 steps and
		// 101 checks.
		for (long done = 0; done < most.toMillis(); done += 100) {
			if (condition.getAsBoolean()) {
				return true;
			}
			Host.advance(Duration.ofMillis(100));
		}
		return condition.getAsBoolean();
	}

	/** Plays on until the video, one with cues, is at this position, as the app's last cue check reports it. */
	protected void playTo(long positionMs) {
		assertTrue("plays to " + positionMs, advanceUntil(() -> position() >= positionMs, Duration.ofSeconds(40)));
	}

	private long position() {
		// Scans from the newest line for "tag checkCues: number" and returns that number, or -1
		// before any cue check has been logged.
		for (int i = log.size() - 1; i >= 0; i--) {
			if (log.get(i).matches("\\S+ checkCues: \\d+")) {
				return Long.parseLong(log.get(i).substring(log.get(i).lastIndexOf(' ') + 1));
			}
		}
		return -1;
	}

	/** The texts of the top activity's window and the dialogs above it. */
	protected static List<String> screen() {
		List<String> texts = new ArrayList<>();
		List<View> roots = Host.windows();
		// Windows below the top activity's decor are skipped. If the decor is not among them,
		// indexOf gives -1, the max clamps it to 0, and every window is read.
		int from = Math.max(0, roots.indexOf(Host.current().getWindow().getDecorView()));
		for (View root : roots.subList(from, roots.size())) {
			collect(root, texts);
		}
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		// Empty texts are left out, so the list holds only visible words.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			// Children are visited in order, so texts appear in layout order.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	protected static void waitForScreen(String text) {
		assertTrue("shows " + text + " in " + screen(), Host.waitFor(() -> screen().contains(text), 10000));
	}

	/** Taps the shown view with this id on the top activity's window. */
	protected static void tap(int id) {
		// findViewById on the decor returns the first view with this id, whether shown or not.
		View view = Host.current().getWindow().getDecorView().findViewById(id);
		assertNotNull("a view " + id + " in " + screen(), view);
		view.performClick();
		Host.settle();
	}

	/** Taps Play on the episode's details, which a video's link opens. */
	protected static void playFromDetails() {
		Fragment details = ((FragmentActivity) Host.current()).getSupportFragmentManager().findFragmentById(R.id.section_content);
		assertNotNull("the episode's details", details);
		details.getView().findViewById(R.id.play).performClick();
		// Waits up to 10 s for PlaybackActivity to be the top activity.
		assertTrue("the player opens", Host.waitFor(() -> Host.current() instanceof PlaybackActivity, 10000));
	}
}
