/*
 * Adds caching to the content callback. It records the raw response when it arrives and writes it
 * to LocalCache only when parsed content is about to be delivered. The stored URL and JSON belong
 * to one response, so each instance serves one request.
 */
package com.prinorix.network.request;

import com.prinorix.entity.CODESObject;
import com.prinorix.network.ContentReceiver;
import com.prinorix.network.cache.LocalCache;
import com.prinorix.network.content.DataContent;

/**
 * Content callback that also keeps each successful response in the local cache, under its URL.
 * Error responses and data that cannot be read are not stored.
 */
public class CachingContentCallbackAdapter<T extends CODESObject> extends ContentCallbackAdapter<T> {
	private final LocalCache localCache;
	private String url;
	private String jsonResponse;

	public CachingContentCallbackAdapter(ContentReceiver<T> contentReceiver, LocalCache localCache) {
		super(contentReceiver);
		this.localCache = localCache;
	}

	@Override
	protected void onSuccessfulResponseContentObtained(String url, String jsonResponse) {
		// Saved before delegating, because the parent may go on to sendResult within this same
		// call.
		this.url = url;
		this.jsonResponse = jsonResponse;
		// The parent parses the JSON. Error responses and unreadable data never reach sendResult.
		super.onSuccessfulResponseContentObtained(url, jsonResponse);
	}

	@Override
	protected void sendResult(DataContent<T> content) {
		// Stored before the receiver is told, under the URL that was fetched.
		localCache.store(url, jsonResponse);
		super.sendResult(content);
	}
}
