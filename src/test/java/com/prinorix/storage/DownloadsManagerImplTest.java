/*
 * Checks that a new DownloadsManagerImpl built over an existing database drops completed downloads
 * by age. The test queues two episodes through the manager and plays the device's part through
 * Robolectric's ShadowDownloadManager so both are marked completed. It then rewrites their stored
 * timestamps directly through the ORMLite DAO, builds a second manager on a fresh DatabaseHelper,
 * and polls until only the newer row remains. Every wait goes through await, which idles the main
 * looper between checks so broadcasts and posted work can run.
 */
package com.prinorix.storage;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.j256.ormlite.stmt.UpdateBuilder;
import com.prinorix.entity.Video;
import com.prinorix.network.parser.GsonFactory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DownloadsManagerImplTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void atStartACompletedDownloadOlderThanSevenDaysIsDroppedAndANewerOneKept() throws SQLException {
		DatabaseHelper database = new DatabaseHelper(context);
		DownloadsManagerImpl downloads = new DownloadsManagerImpl(context, database);
		downloads.startEpisodeDownload(video("1001"));
		downloads.startEpisodeDownload(video("1002"));
		// The test does not assume queuing is synchronous, so it polls until both stored rows are
		// visible before reading their download ids.
		await(() -> downloads.getDownloadedEpisodes().size() == 2);
		for (StoredContent content : downloads.getDownloadedEpisodes()) {
			finish(content.getDownloadId());
		}
		// finish only sends the completion broadcast, and the manager marks rows completed as its
		// receiver runs, hence a second wait.
		await(() -> downloads.getDownloadedEpisodes().stream().allMatch(StoredContent::isMarkedAsCompleted));

		// One minute past seven days puts the first row beyond a seven-day cutoff, while the
		// second, at six days, sits a day inside it.
		long longAgo = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(7) - TimeUnit.MINUTES.toMillis(1);
		long lately = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(6);
		age(database, "1001", longAgo);
		age(database, "1002", lately);

		// A fresh DatabaseHelper over the same context reads the same stored rows, so the pruning
		// checked below is what the new manager does when it is built.
		DownloadsManagerImpl restarted = new DownloadsManagerImpl(context, new DatabaseHelper(context));
		await(() -> contentIds(restarted).equals(List.of("1002")));
	}

	/**
	 * Writes the timestamp column straight through the DAO for every row with this content_id,
	 * going around the manager so that an age in the past can be set.
	 */
	private static void age(DatabaseHelper database, String contentId, long timestamp) throws SQLException {
		UpdateBuilder<StoredContent, Integer> update = database.getStoredContentDao().updateBuilder();
		update.updateColumnValue("timestamp", timestamp).where().eq("content_id", contentId);
		update.update();
	}

	private static List<String> contentIds(DownloadsManager downloads) {
		List<String> ids = new ArrayList<>();
		for (StoredContent content : downloads.getDownloadedEpisodes()) {
			ids.add(content.getContentId());
		}
		return ids;
	}

	private static Video video(String id) {
		return GsonFactory.createGson().fromJson("{\"type\":\"video\",\"id\":\"" + id + "\",\"name\":\"Episode " + id
				+ "\",\"download_url\":\"http://127.0.0.1/media/" + id + ".mp4\"}", Video.class);
	}

	/** The device's part: the file arrives and the completion is broadcast. */
	private void finish(long downloadId) {
		ShadowDownloadManager device = Shadows.shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
		// Shadow.extract turns the recorded DownloadManager.Request into its shadow so that its
		// sizes and status can be set.
		ShadowDownloadManager.ShadowRequest request = Shadow.extract(device.getRequest(downloadId));
		request.setTotalSize(1000);
		request.setBytesSoFar(1000);
		request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloadId));
	}

	private static void await(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			// Fails the test once five seconds pass without the condition holding; the check comes
			// before idling, so a condition that never holds still ends the loop.
			assertTrue(System.currentTimeMillis() < deadline);
			// Runs what is queued on the main looper, such as the completion broadcast's receiver,
			// before the condition is checked again.
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
