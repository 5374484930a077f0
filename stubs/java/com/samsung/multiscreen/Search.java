/*
 * Stand-in for Samsung MultiScreen's Search: a started search finds the TV on this machine
 * (Service.localTv()) and reports it on the main thread. Starting and stopping take effect at
 * once. Not the library's code.
 */
package com.samsung.multiscreen;

import android.os.Handler;
import android.os.Looper;

public class Search {

	private final Handler handler = new Handler(Looper.getMainLooper());

	private boolean searching;
	private OnServiceFoundListener onServiceFoundListener;
	private OnStopListener onStopListener;

	Search() {
	}

	public void start() {
		searching = true;
		handler.post(() -> {
			if (searching && onServiceFoundListener != null) {
				// Found once per start, and only if still searching when the post runs; the
				// library keeps discovering over the network until stopped.
				onServiceFoundListener.onFound(Service.localTv());
			}
		});
	}

	public void stop() {
		searching = false;
		handler.post(() -> {
			if (onStopListener != null) {
				onStopListener.onStop();
			}
		});
	}

	public boolean isSearching() {
		return searching;
	}

	public boolean isStarting() {
		return false;
	}

	public boolean isStopping() {
		return false;
	}

	public void setOnServiceFoundListener(OnServiceFoundListener listener) {
		onServiceFoundListener = listener;
	}

	/**
	 * Not kept: the TV here is never lost.
	 */
	public void setOnServiceLostListener(OnServiceLostListener listener) {
	}

	public void setOnStopListener(OnStopListener listener) {
		onStopListener = listener;
	}

	public interface OnServiceFoundListener {
		void onFound(Service service);
	}

	public interface OnServiceLostListener {
		void onLost(Service service);
	}

	public interface OnStopListener {
		void onStop();
	}
}
