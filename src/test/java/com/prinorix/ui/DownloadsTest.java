/*
 * Checks the download flow through the UI, with Robolectric's ShadowDownloadManager playing the
 * device. A non-premium user is refused and nothing is queued. A premium user's request is queued
 * for Wi-Fi only with the server's media URL, and the Downloads screen shows a play control only
 * after completion. The test then fills the store to five requests through the manager directly
 * and expects a sixth, asked for through the UI, to be refused. The premium flag is set through
 * UserInfoLiveData.
 */
package com.prinorix.ui;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.entity.Video;
import com.prinorix.livedata.UserInfoLiveData;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.network.parser.GsonFactory;
import com.prinorix.storage.StoredContent;
import com.prinorix.ui.tools.account.AccountTestBase;

import java.util.List;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

import stubs.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DownloadsTest extends AccountTestBase {

	@Test
	public void aDownloadIsRefusedWithoutPremiumQueuedListedAndPlayableWithItAndRefusedOverTheMaximum() {
		CODESMainActivity main = launch(null);
		logIn("alice", "alice123");

		RoutingManager.route("video://1002");
		waitForText("Download");
		click("Download");
		assertTrue(shows("Downloads are for premium members only."));
		click("OK");
		CheckBox box = main.getSupportFragmentManager().findFragmentByTag("BaseAssetsFragment").getView()
				.findViewById(R.id.toonDownloadBtn);
		// The refusal leaves the download checkbox unchecked, so the details screen shows no
		// pending download.
		assertFalse(box.isChecked());
		ShadowDownloadManager device = Shadows.shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE));
		// No request reached the system DownloadManager either.
		assertEquals(0, device.getRequestCount());

		// As the checkout's thank-you page does.
		UserInfoLiveData.setPremiumUser(true);
		click("Download");
		waitForText("The video will be downloaded over Wi-Fi.");
		assertTrue(Host.waitFor(() -> device.getRequestCount() == 1, 5000));
		// The stored row links the app to the device: its download id names the request the shadow
		// recorded.
		List<StoredContent> stored = App.graph().downloadsManager().getDownloadedEpisodes();
		assertEquals("1002", stored.get(0).getContentId());
		ShadowDownloadManager.ShadowRequest request = Shadow.extract(device.getRequest(stored.get(0).getDownloadId()));
		assertEquals(DownloadManager.Request.NETWORK_WIFI, request.getAllowedNetworkTypes());
		assertEquals(server.baseUrl() + "/media/1002.mp4", request.getUri().toString());

		click("Open downloads");
		waitForText("Downloads");
		assertTrue(shows("Moon Picnic"));
		View downloads = main.getSupportFragmentManager().findFragmentById(R.id.rootLayout).getView();
		// The play control stays hidden while the download is not yet completed.
		assertFalse(downloads.findViewById(R.id.play).isShown());

		finish(request);
		// The change notification and the broadcast sent by finish let the screen and the manager
		// see the completion, so the play control appears and the stored row is marked completed.
		assertTrue(Host.waitFor(() -> downloads.findViewById(R.id.play).isShown(), 5000));
		assertTrue(App.graph().downloadsManager().getDownloadedEpisodes().get(0).isMarkedAsCompleted());

		// download_max is 5: with five stored, a sixth is refused.
		for (String id : List.of("9001", "9002", "9003", "9004")) {
			App.graph().downloadsManager().startEpisodeDownload(GsonFactory.createGson().fromJson(
					"{\"type\":\"video\",\"id\":\"" + id + "\",\"download_url\":\"" + server.baseUrl() + "/media/" + id + ".mp4\"}", Video.class));
		}
		// The earlier download of 1002 plus the four queued here make five requests, which fills
		// the limit.
		assertTrue(Host.waitFor(() -> device.getRequestCount() == 5, 5000));
		Host.current().onBackPressed();
		RoutingManager.route("video://1001");
		waitForText("Download");
		click("Download");
		assertTrue(shows("You have reached the maximum number of downloads. Remove one to add another."));
		// The refusal queues nothing, so the count stays at five.
		assertEquals(5, device.getRequestCount());
	}

	/**
	 * The device's part, which Robolectric's DownloadManager does not play: the file is fetched, the
	 * download provider's table changes and the completion is broadcast.
	 */
	private static void finish(ShadowDownloadManager.ShadowRequest request) {
		// Equal total and downloaded sizes report the file as fully fetched.
		request.setTotalSize(1000);
		request.setBytesSoFar(1000);
		request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		// Observers of the download provider's URI are notified before the completion broadcast is
		// sent.
		App.getInstance().getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads"), null);
		App.getInstance().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, request.getId()));
	}
}
