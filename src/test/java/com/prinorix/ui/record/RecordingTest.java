/*
 * Checks the record entry point. It asks for camera and microphone together and stays put with a
 * message when refused. On a later grant it opens the recorder. There a filter tile is tapped, and
 * the recorder's private filterProcessor is read by reflection to see the stretch filter installed
 * and initialised. answer plays the user's side of the permission dialog by replying to the
 * activity's last request.
 */
package com.prinorix.ui.record;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;

import com.prinorix.AppTest;
import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.ui.CODESMainActivity;
import com.prinorix.videorecording.FilterProcessor;
import com.prinorix.videorecording.GPUStretchFilter;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import stubs.host.Host;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RecordingTest extends AppTest {

	/**
	 * Order matters: answer compares the requested array element by element.
	 */
	private static final String[] CAMERA_AND_MICROPHONE = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};


	/** The user's answer to the permission dialog, which the host shows and hands back to the activity. */
	private static void answer(CODESMainActivity main, boolean allow) {
		ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
		assertArrayEquals(CAMERA_AND_MICROPHONE, asked.requestedPermissions);
		// Both permissions get the same result, so one answer covers camera and microphone.
		int result = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
		if (allow) {
			// Granting on the application too makes the activity's own permission checks pass, not
			// only the result array.
			shadowOf(App.getInstance()).grantPermissions(CAMERA_AND_MICROPHONE);
		}
		// The request code is passed back so the activity can match the answer to its request.
		main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{result, result});
		Host.settle();
	}

	@Test
	public void recordAsksForCameraAndMicrophoneAndWithThemOpensTheRecorderWhereAChosenFilterGoesToTheProcessor() {
		CODESMainActivity main = launch("nav://record");
		answer(main, false);
		waitForText("The camera permission is needed to record.");
		// After a refusal no recorder activity exists.
		assertNull(Host.current(RecordingActivity.class));

		click("Menu");
		click("Record a Video");
		answer(main, true);
		assertTrue(Host.waitFor(() -> Host.current() instanceof RecordingActivity, 5000));
		RecordingActivity recording = (RecordingActivity) Host.current();
		waitForText("Back camera");

		RecyclerView filters = recording.findViewById(R.id.filters_recycler_view);
		// The tile at adapter position 2 is the stretch filter, as the label checked at the end
		// confirms.
		filters.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.surface_view).performClick();
		FilterProcessor processor = ReflectionHelpers.getField(recording, "filterProcessor");
		// The filter is set up in the processor's GL context, not at once, so the check polls
		// until it is initialised.
		assertTrue("the filter is set up in the processor's GL context", Host.waitFor(() -> {
			GPUImageFilter filter = ReflectionHelpers.getField(processor, "mFullFrameFilter");
			return filter instanceof GPUStretchFilter && filter.isInitialized();
		}, 5000));
		waitForText("Stretch");
	}
}
