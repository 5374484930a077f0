/*
 * Keeps a local table of StoredContent rows in step with the platform DownloadManager and tells
 * listeners when it changes. All database work goes through one single-threaded executor, so tasks
 * run one at a time in submission order, and listener callbacks are posted back to the main
 * looper. Changes arrive from the DownloadsMonitor callback, which refreshes and then notifies
 * registered listeners, and from the download-complete broadcast, which refreshes and posts a
 * DownloadCompletedEvent on the EventBus. On construction it reconciles the table with
 * DownloadManager, then drops completed rows that report themselves outdated.
 */
package com.prinorix.storage;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.prinorix.entity.Video;
import com.prinorix.ui.utils.StorageManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import java8.util.Optional;
import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class DownloadsManagerImpl implements DownloadsManager {
	private final RuntimeExceptionDao<StoredContent, Integer> episodeDao;
	private final DownloadManager downloadService;
	private final DownloadsMonitor monitor;
	private final DatabaseHelper dbHelper;

	/**
	 * Weak keys let a listener be garbage-collected without unregistering; only the keys matter,
	 * the values are always 0L.
	 */
	private final Map<DownloadsListener, Long> listeners = new WeakHashMap<>();

	private final BroadcastReceiver downloadCompletedReceiver = new DownloadCompletedBroadcastReceiver();
	private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
	/**
	 * The single worker thread serializes every database task, so queries and updates never
	 * overlap.
	 */
	private final ExecutorService dbTaskExecutor = Executors
			.newSingleThreadExecutor((runnable) -> new Thread(runnable, "db-thread"));

	/**
	 * Catches and logs any task exception; with submit() the exception would otherwise sit in the
	 * discarded Future and go unseen.
	 */
	private static class DbTask implements Runnable {
		private final Runnable wrapped;

		private DbTask(Runnable wrapped) {
			this.wrapped = wrapped;
		}

		@Override
		public void run() {
			try {
				wrapped.run();
			} catch (Exception e) {
				Timber.e(e);
			}
		}
	}

	public DownloadsManagerImpl(Context context, DatabaseHelper dbHelper) {
		this.dbHelper = dbHelper;
		// The monitor is given onDownloadsChanged as its callback.
		monitor = new DownloadsMonitor(context, this::onDownloadsChanged);
		monitor.start();

		downloadService = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		episodeDao = dbHelper.getStoredContentDao();

		registerReceiver(context);

		// Refresh runs before cleanup so the completed flags it filters on are current.
		submitDbTask(() -> {
			refreshDatabase();
			cleanupOutdatedEpisodes();
		});
	}

	private void submitDbTask(Runnable task) {
		dbTaskExecutor.submit(new DbTask(task));
	}

	private void registerReceiver(Context context) {
		IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		context.registerReceiver(downloadCompletedReceiver, filter);
	}

	private void refreshDatabase() {
		List<DownloadTask> downloadTasks = getDownloadTasks();
		updateStoredContent(downloadTasks);
	}

	private void cleanupOutdatedEpisodes() {
		QueryBuilder<StoredContent, Integer> queryBuilder = episodeDao.queryBuilder();
		try {
			Timber.i("performing cleanup of outdated episodes");
			Where<StoredContent, Integer> where = queryBuilder.where();

			where.eq("completed", true);

			// Only rows already marked completed are checked; matching ones are deleted by content
			// id through removeDownloadById, which touches only the table.
			StreamSupport.stream(queryBuilder.query())
					.filter(StoredContent::isOutdated)
					.map(StoredContent::getContentId)
					.forEach(this::removeDownloadById);

		} catch (SQLException exception) {
			Timber.e(exception);
		}
	}

	public List<StoredContent> getDownloadedEpisodes() {
		List<StoredContent> downloads;

		try {
			// Sorted ascending by content_id; a query failure yields an empty immutable list
			// instead of an exception.
			downloads = episodeDao.queryBuilder().orderBy("content_id", true).query();
		} catch (SQLException e) {
			Timber.e(e);
			downloads = Collections.emptyList();
		}

		return downloads;
	}

	private void notifyListeners() {
		StreamSupport.stream(listeners.keySet())
				.forEach(this::notifyListenerInMainThread);
	}

	/**
	 * True when any row exists for the id whatever its status, so pending or failed downloads also
	 * count; a query error reads as false.
	 */
	public boolean isEpisodeDownloadedOrLoading(String contentId) {
		try {
			QueryBuilder<StoredContent, Integer> builder = episodeDao.queryBuilder();
			Where<StoredContent, Integer> where = builder.where();
			where.eq("content_id", contentId);

			long count = builder.countOf();
			return count > 0;
		} catch (SQLException e) {
			return false;
		}
	}

	private List<DownloadTask> getDownloadTasks() {
		List<DownloadTask> tasks = new ArrayList<>();

		// Without the download service the list stays empty.
		if (downloadService != null) {
			DownloadManager.Query query = new DownloadManager.Query();
			try (Cursor cursor = downloadService.query(query)) {
				if (cursor.moveToFirst()) {
					do {
						DownloadTask task = DownloadTask.fromCursor(cursor);
						tasks.add(task);
					} while (cursor.moveToNext());
				}
			}
		}
		return tasks;
	}

	/**
	 * Copies progress fields onto the row whose download_id matches; rows are matched by
	 * DownloadManager id, not content id.
	 */
	private void updateTask(DownloadTask downloadTask) {
		UpdateBuilder<StoredContent, Integer> updateBuilder = episodeDao.updateBuilder();
		Where<StoredContent, Integer> where;
		try {
			where = updateBuilder.where();
			where.eq("download_id", downloadTask.getId());
			updateBuilder.updateColumnValue("status", downloadTask.getStatus())
					.updateColumnValue("bytes_downloaded", downloadTask.getBytesDownloaded())
					.updateColumnValue("bytes_total", downloadTask.getBytesTotal())
					.updateColumnValue("reason", downloadTask.getReason());
			updateBuilder.update();

		} catch (SQLException exception) {
			Timber.e(exception);
		}
	}

	private void updateStoredContent(List<DownloadTask> downloadTasks) {
		try {
			// One transaction, so deleting missing rows, progress updates and completion flagging
			// commit or fail together.
			TransactionManager.callInTransaction(dbHelper.getConnectionSource(), () -> {
				deleteMissingDownloads(downloadTasks);
				StreamSupport.stream(downloadTasks).forEach(this::updateTask);
				updateCompletedStatus();
				return null;

			});
		} catch (SQLException e) {
			Timber.e(e);
		}
	}

	/**
	 * Example: if DownloadManager reports ids 7 and 9, every row whose download_id is neither 7
	 * nor 9 is deleted.
	 */
	private void deleteMissingDownloads(List<DownloadTask> downloadTasks) throws SQLException {
		List<Long> ids = StreamSupport.stream(downloadTasks)
				.map(DownloadTask::getId)
				.collect(Collectors.toList());

		DeleteBuilder<StoredContent, Integer> builder = episodeDao.deleteBuilder();
		Where<StoredContent, Integer> where = builder.where();
		where.not().in("download_id", ids);

		int deleted = builder.delete();

		if (deleted > 0) {
			Timber.d("deleted %1$d lost episodes", deleted);
		}
	}

	private void updateCompletedStatus() {
		UpdateBuilder<StoredContent, Integer> builder = episodeDao.updateBuilder();
		try {
			Where<StoredContent, Integer> where = builder.where();
			where.eq("status", DownloadManager.STATUS_SUCCESSFUL).and().eq("completed", false);
			builder.updateColumnValue("timestamp", System.currentTimeMillis())
					.updateColumnValue("completed", true).update();
		} catch (SQLException e) {
			Timber.e(e);
		}
	}

	public void startEpisodeDownload(Video video) {
		// Running on the db thread keeps the existence check and the insert from interleaving with
		// other database tasks, so repeated calls for one id add one row.
		submitDbTask(() -> {
			if (!isEpisodeDownloadedOrLoading(video.getPrimaryId())) {
				DownloadManager.Request request = createDownloadRequest(video);
				if (downloadService != null) {
					long downloadId = downloadService.enqueue(request);
					Timber.i("starting download of '%1$s', id %2$d", video.getName(), downloadId);
					// The row records the DownloadManager id and the same destination URI that the
					// request uses.
					addStoredContent(new StoredContent(video, downloadId,
							getDestinationUri(video.getPrimaryId()).toString()));
				}
			}
		});
	}

	private void addStoredContent(StoredContent storedContent) {
		episodeDao.create(storedContent);
	}

	public void removeDownload(Video video, @Nullable DownloadsListener statusListener) {
		submitDbTask(() -> {
			// The listener passed here is notified even when no row matched; registered listeners
			// are not notified by this call.
			getEpisodeById(video.getPrimaryId()).ifPresent(this::removeStoredContent);
			notifyListenerInMainThread(statusListener);
		});
	}

	public void removeAllDownloads() {
		// Without the download service nothing is removed, table rows included.
		if (downloadService != null) {
			submitDbTask(() -> {
				StreamSupport.stream(episodeDao.queryForAll())
						.map(StoredContent::getDownloadId)
						.forEach(downloadId -> downloadService.remove(downloadId));

				try {
					// A delete builder with no where clause clears every row.
					episodeDao.deleteBuilder().delete();
				} catch (SQLException e) {
					Timber.e(e);
				}
			});
		}
	}

	private void notifyListenerInMainThread(@Nullable DownloadsListener downloadsListener) {
		if (downloadsListener != null) {
			mainThreadHandler.post(downloadsListener::onDownloadsUpdated);
		}
	}

	private void removeDownloadById(String contentId) {
		DeleteBuilder<StoredContent, Integer> builder = episodeDao.deleteBuilder();
		try {
			builder.where().eq("content_id", contentId);
			builder.delete();
		} catch (SQLException e) {
			Timber.e(e);
		}
	}

	public void registerStatusListener(DownloadsListener listener) {
		listeners.put(listener, 0L);
	}

	public void unregisterStatusListener(DownloadsListener listener) {
		listeners.remove(listener);
	}


	private void removeStoredContent(StoredContent storedContent) {
		// The row is deleted first, then the DownloadManager entry, whose remove() also cancels
		// the download and deletes its file.
		episodeDao.delete(storedContent);
		long downloadId = storedContent.getDownloadId();
		if (downloadService != null) {
			downloadService.remove(downloadId);
		}
	}

	private Optional<StoredContent> getEpisodeById(String contentId) {
		StoredContent content;
		try {
			QueryBuilder<StoredContent, Integer> builder = episodeDao.queryBuilder();
			Where<StoredContent, Integer> where = builder.where();
			content = where.eq("content_id", contentId).queryForFirst();
		} catch (SQLException e) {
			Timber.e(e);
			content = null;
		}
		return Optional.ofNullable(content);
	}

	private Optional<StoredContent> getEpisodeByDownloadId(long downloadId) {
		StoredContent content;
		try {
			QueryBuilder<StoredContent, Integer> builder = episodeDao.queryBuilder();
			Where<StoredContent, Integer> where = builder.where();
			content = where.eq("download_id", downloadId).queryForFirst();
		} catch (SQLException e) {
			Timber.e(e);
			content = null;
		}
		return Optional.ofNullable(content);
	}

	private DownloadManager.Request createDownloadRequest(Video video) {
		// Downloads only over Wi-Fi, never roaming or metered, hidden from the system Downloads
		// UI, showing a notification titled with the category and described by the name.
		return new DownloadManager.Request(Uri.parse(video.getDownloadUrl()))
				.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI)
				.setAllowedOverRoaming(false)
				.setAllowedOverMetered(false)
				.setVisibleInDownloadsUi(false)
				.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
				.setDestinationUri(getDestinationUri(video.getPrimaryId()))
				.setTitle(video.getCategory())
				.setDescription(video.getName());
	}

	/**
	 * Example: objectId "abc" maps to the video cache directory with "/abc" appended, so a given
	 * id always maps to the same file.
	 */
	private Uri getDestinationUri(String objectId) {
		Uri baseUri = Uri.fromFile(StorageManager.getIndividualCacheDirectory("video"));
		return Uri.withAppendedPath(baseUri, objectId);
	}

	private void onDownloadsChanged() {
		// Two tasks queued in order, so listeners are notified only after the refresh has
		// finished.
		submitDbTask(this::refreshDatabase);
		submitDbTask(this::notifyListeners);
	}

	private void onDownloadCompleted(long downloadId) {
		submitDbTask(() -> {
			// Refreshing first makes the row's status and completed flag current before the event
			// carries it.
			refreshDatabase();
			Timber.i("download %1$d completed", downloadId);
			getEpisodeByDownloadId(downloadId)
					.ifPresent((episode) ->
							EventBus.getDefault().post(new DownloadCompletedEvent(episode)));
		});
	}

	private class DownloadCompletedBroadcastReceiver extends BroadcastReceiver {
		/**
		 * Value getLongExtra returns when the broadcast carries no download id, so such broadcasts
		 * are ignored.
		 */
		private static final int NO_ID = -1;

		@Override
		public void onReceive(Context context, Intent intent) {
			long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, NO_ID);
			if (downloadId != NO_ID) {
				onDownloadCompleted(downloadId);
			}
		}
	}
}
