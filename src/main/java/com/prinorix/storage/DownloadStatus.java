package com.prinorix.storage;

import android.app.DownloadManager;

/**
 * The state of a download, as the system DownloadManager reports it.
 */
public enum DownloadStatus {
	PENDING,
	RUNNING,
	PAUSED,
	SUCCESSFUL,
	FAILED;

	/**
	 * Maps a DownloadManager.STATUS_* code. A row not yet refreshed from the system queue holds 0,
	 * which counts as pending.
	 */
	public static DownloadStatus fromAndroidStatus(int status) {
		switch (status) {
			case DownloadManager.STATUS_RUNNING:
				return RUNNING;
			case DownloadManager.STATUS_PAUSED:
				return PAUSED;
			case DownloadManager.STATUS_SUCCESSFUL:
				return SUCCESSFUL;
			case DownloadManager.STATUS_FAILED:
				return FAILED;
			default:
				return PENDING;
		}
	}
}
