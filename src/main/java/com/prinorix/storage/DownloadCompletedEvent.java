package com.prinorix.storage;

/**
 * Posted on the EventBus when the system reports a download as finished, with its refreshed row.
 */
public class DownloadCompletedEvent {
	private final StoredContent content;

	public DownloadCompletedEvent(StoredContent content) {
		this.content = content;
	}

	public StoredContent getContent() {
		return content;
	}
}
