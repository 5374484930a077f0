package com.prinorix.storage;

/**
 * Hears that the stored downloads changed; always called on the main thread.
 */
public interface DownloadsListener {
	void onDownloadsUpdated();
}
