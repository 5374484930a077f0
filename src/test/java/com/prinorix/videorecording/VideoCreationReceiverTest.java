/*
 * Checks that VideoCreationReceiver keeps results sent while no listener is set and hands them to
 * the next listener in the order they came. The screen listener writes each callback into heard as
 * a string, so a single list comparison checks both which calls came and in what order.
 */
package com.prinorix.videorecording;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoCreationReceiverTest {

	/** What the recording screen hears, in order. */
	private final List<String> heard = new ArrayList<>();
	private final VideoCreationReceiver.OnVideoCreationListener screen = new VideoCreationReceiver.OnVideoCreationListener() {
		@Override
		public void onVideoCreationStarted() {
			heard.add("started");
		}

		@Override
		public void onVideoCreationProgress(int progress) {
			heard.add("progress " + progress);
		}

		@Override
		public void onVideoCreationFinished(String outputFile, String thumbnailFile) {
			heard.add("finished " + outputFile);
		}

		@Override
		public void onVideoCreationError() {
			heard.add("error");
		}
	};

	@Test
	public void resultsThatCameWhileTheScreenWasAwayAreHeardInTheOrderTheyCame() {
		VideoCreationReceiver receiver = new VideoCreationReceiver(new Handler(Looper.getMainLooper()));
		receiver.setListener(null);
		// Codes 0, 1 and 3 carry the start, progress and finish that the assertion expects;
		// progress is read from key_progress and the output path from key_output.
		receiver.send(0, new Bundle());
		Bundle progress = new Bundle();
		progress.putInt("key_progress", 50);
		receiver.send(1, progress);
		Bundle finished = new Bundle();
		finished.putString("key_output", "full.mp4");
		receiver.send(3, finished);
		// Idling the main looper runs anything posted to the receiver's handler, so all three
		// results are in before any listener exists.
		shadowOf(Looper.getMainLooper()).idle();

		receiver.setListener(screen);
		// No looper run comes between setting the listener and this check, so the held results are
		// delivered during setListener itself.
		assertEquals(Arrays.asList("started", "progress 50", "finished full.mp4"), heard);
	}
}
