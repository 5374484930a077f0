package com.prinorix.storage;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/**
 * Watches the system download provider and runs the callback whenever a download in it changes
 * (enqueued, progressed, finished or removed). Changes are delivered on the main thread.
 */
class DownloadsMonitor {
	/**
	 * The download provider's table of this app's downloads.
	 */
	private static final Uri DOWNLOADS_URI = Uri.parse("content://downloads/my_downloads");

	private final Context context;
	private final Runnable callback;
	private final ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
		@Override
		public void onChange(boolean selfChange) {
			callback.run();
		}
	};

	DownloadsMonitor(Context context, Runnable onChange) {
		this.context = context;
		this.callback = onChange;
	}

	void start() {
		context.getContentResolver().registerContentObserver(DOWNLOADS_URI, true, observer);
	}
}
