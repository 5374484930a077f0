/*
 * Runs the recording path with real files. It grants permissions, logs in through the form,
 * records for sixteen host seconds, stops, and moves to the preview with the merged file. The
 * merged file must match the single part in size, and the saved copy and the server's upload must
 * match it byte for byte. The first send asks for a parent's email; only the second one uploads.
 * field and collect search every window's shown views for text fields, and uploaded reads back
 * what the server stored.
 */
package com.prinorix.ui.record;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.prinorix.AppTest;
import com.prinorix.app.App;
import com.prinorix.app.VideoFileUtils;
import com.prinorix.entity.VideoPart;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.host.Host;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoPreviewTest extends AppTest {

	/** The last shown field with this hint, or any field of the top window when the hint is null. */
	private static EditText field(String hint) {
		// Each match replaces the previous one, so the last field in window and tree order wins.
		List<View> found = new ArrayList<>();
		for (View root : Host.windows()) {
			collect(root, found);
		}
		EditText field = null;
		for (View view : found) {
			CharSequence h = ((EditText) view).getHint();
			// A null hint matches every field, which leaves the last shown field found.
			if (hint == null || h != null && hint.contentEquals(h)) {
				field = (EditText) view;
			}
		}
		assertNotNull("a field " + hint + " in " + Host.screenTexts(), field);
		return field;
	}

	private static void collect(View view, List<View> found) {
		// A hidden view is skipped together with all its children.
		if (view.isShown() && view instanceof EditText) {
			found.add(view);
		} else if (view.isShown() && view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), found);
			}
		}
	}

	private static byte[] uploaded(String path) throws IOException {
		try (InputStream in = new URL(server.baseUrl() + path).openStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void aRecordedPartIsMergedPreviewedSavedAndUploadedOnceAParentApproves() throws Exception {
		shadowOf(App.getInstance()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
		launch("nav://login");
		waitForText("Log in to your account");
		field("Username").setText("alice");
		field("Password").setText("alice123");
		click("Log in");
		assertTrue("logged in", Host.waitFor(() -> shows("Menu") && !shows("Log in to your account"), 20000));
		Host.settle();
		click("Menu");
		click("Record a Video");
		assertTrue(Host.waitFor(() -> Host.current() instanceof RecordingActivity, 5000));
		RecordingActivity recording = (RecordingActivity) Host.current();
		click("Record");
		// While recording, the Record button is replaced by Stop.
		assertTrue("recording", shows("Stop") && !shows("Record"));
		// The camera, the microphone and the encoders run on the host's clock.
		Host.advance(Duration.ofSeconds(16));
		Host.settle();
		click("Stop");
		assertTrue("recording mode is left", shows("Record") && !shows("Stop"));
		// videoList is the recorder's private list of parts, read by reflection. The part appears
		// once it is written.
		List<VideoPart> parts = ReflectionHelpers.getField(recording, "videoList");
		assertTrue("the part is written", Host.waitFor(() -> parts.size() == 1, 10000));
		// The part's bytes are read before Done so their length can be compared with the merged
		// file.
		byte[] part = Files.readAllBytes(new File(parts.get(0).getPath()).toPath());
		click("Done");
		assertTrue(Host.waitFor(() -> Host.current() instanceof VideoPreviewActivity, 10000));
		Host.settle();
		File video = new File(Host.current().getIntent().getStringExtra(VideoPreviewActivity.KEY_VIDEO_PATH));
		byte[] merged = Files.readAllBytes(video.toPath());
		// The merged file then serves as the reference for the saved and uploaded copies.
		assertEquals("the part's samples are all merged", part.length, merged.length);

		field("Name").setText("My clip");
		click("Save");
		assertTrue(Host.waitFor(() -> "Video saved".equals(ShadowToast.getTextOfLatestToast()), 5000));
		// The saved copy is named from the Name field's text plus .mp4, in the app's video
		// directory.
		assertArrayEquals(merged, Files.readAllBytes(new File(VideoFileUtils.getVideoDir(), "My clip.mp4").toPath()));

		click("Send");
		// The first Send does not upload. It asks for parental approval and then a parent's email.
		waitForText("Parent approval");
		click("Continue");
		waitForText("Enter a parent's email address.");
		field(null).setText("mum@example.test");
		click("Continue");
		waitForText("We sent an email to your parent.");
		click("OK");

		// With the email given, the second Send uploads.
		click("Send");
		waitForText("Your video was uploaded.");
		ProgressDialog progress = null;
		// The last shown progress dialog titled Uploading is kept, and it must have reached 100.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof ProgressDialog && "Uploading".contentEquals(shadowOf(dialog).getTitle())) {
				progress = (ProgressDialog) dialog;
			}
		}
		assertNotNull(progress);
		assertEquals(100, progress.getProgress());
		// The server keeps the upload at this path, and its bytes must equal the merged file.
		assertArrayEquals(merged, uploaded("/uploads/1-video.mp4"));

		VideoPreviewActivity preview = (VideoPreviewActivity) Host.current();
		click("OK");
		assertTrue(preview.isFinishing());
		// RESULT_OK is what tells the recorder the video is done.
		assertEquals("the preview tells the recorder the video is done", Activity.RESULT_OK, shadowOf(preview).getResultCode());
	}
}
