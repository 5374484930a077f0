package com.prinorix.storage;

/**
 * Posted on the EventBus when the system reports a download as finished.
 */
public class DownloadCompletedEvent {

	/**
	 * @param content the finished download's refreshed row; nothing reads it, so it is not kept
	 */
	public DownloadCompletedEvent(StoredContent content) {
	}
}
