/*
 * Asks the update server for the app list, picks the entry for this build, stores it in
 * UpdateAvailable and tells waiting listeners whether a newer non-initial version exists.
 * checkUpdate queues a listener and sends a request. Every outcome of the request, whether
 * success, no connection or HTTP error, goes through handleResponse. Each listener is notified
 * exactly once per answer and then dropped, so callers must register again for the next check.
 */
package com.prinorix.ui.utils.update;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.prinorix.app.App;
import com.prinorix.network.UriBuilder;
import com.prinorix.web.TemplateRequest;

import java.net.URI;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public class UpdateManager {

	private static final UpdateManager INSTANCE = new UpdateManager();

	private ArrayList<UpdateManagerListener> mUMListeners = new ArrayList<>(3);
	private final UriBuilder uriBuilder = new UriBuilder(
			App.graph().apiClient().getNetworkRequestProvider(),
			App.graph().requestExecutor()
	);

	private static final String KEY_UPDATE_ARRAYS = "apps";
	private static final String KEY_UPDATE_VERSION = "version";
	private static final String KEY_UPDATE_TYPE = "type";
	private static final String KEY_UPDATE_LINK = "link";
	private static final String KEY_UPDATE_TITLE = "title";

	private final TemplateRequest managerRequestUpdate = new TemplateRequest() {

		@Override
		public void responseOk() {
			handleResponse(responseString);
		}

		@Override
		public void responseNoConnect() {
			handleResponse(null);
		}

		@Override
		public void responseError(int responseCode) {
			handleResponse(null);
		}
	};

	private UpdateManager() {
	}

	public static UpdateManager getInstance() {
		return INSTANCE;
	}

	public void checkUpdate(UpdateManagerListener listener) {
		if (listener != null) {
			// The same listener is queued only once, even if checkUpdate is called repeatedly
			// before an answer arrives.
			if (mUMListeners.indexOf(listener) == -1) {
				mUMListeners.add(listener);
			}
			// Each call sends a new request even when one is already pending. A main-looper
			// Handler is passed with the request.
			managerRequestUpdate.reqest(URI.create(uriBuilder.buildUpdateUrl()), true, new Handler(Looper.getMainLooper()));
		}
	}

	private void handleResponse(String response) {
		if (!TextUtils.isEmpty(response)) {
			UpdateAvailable updateAvailable = UpdateAvailable.getInstance();
			try {
				JSONObject root = new JSONObject(response);
				JSONArray arrays = root.getJSONArray(KEY_UPDATE_ARRAYS);
				for (int i = 0; i < arrays.length(); i++) {
					JSONObject update = arrays.getJSONObject(i);
					String titleCurr = "Android_Android";
					String title = update.getString(KEY_UPDATE_TITLE);
					// Only the entry whose title matches this constant, ignoring case, is used;
					// any other entries are skipped.
					if (titleCurr.equalsIgnoreCase(title)) {
						Log.d("Update", "Partner: " + titleCurr);

						float versionUpdate = Float.valueOf(update.getString(KEY_UPDATE_VERSION));
						float versionCurrent = Float.valueOf(App.getAppVersionName());
						Log.d("Update", "New Version: " + versionUpdate);
						Log.d("Update", "Current Version: " + versionCurrent);

						String typeUpdate = update.getString(KEY_UPDATE_TYPE);
						Log.d("Update", "Update Type: " + typeUpdate);

						updateAvailable.setNewState(typeUpdate,
								versionUpdate,
								versionCurrent,
								update.getString(KEY_UPDATE_LINK));

						// Listeners hear true only for a strictly higher version that is not an
						// initial release. For example, 2.1 against 2.0 of type "routine update"
						// gives true.
						if ((versionUpdate > versionCurrent) && !TextUtils.equals(UpdateAvailable.VALUE_TYPE_IR, typeUpdate)) {
							sendMsgToListeners(true);
						} else {
							sendMsgToListeners(false);
						}
						// Returning here skips the final false notification below, so listeners
						// are told only once.
						return;
					}
				}
			} catch (Exception e) {
				// Malformed JSON, missing keys or a version that Float.valueOf cannot parse all
				// end here and fall through to a false notification.
				Timber.e(e);
			}
		}
		sendMsgToListeners(false);
	}

	private void sendMsgToListeners(boolean isUpdateExist) {
		for (int i = 0; i < mUMListeners.size(); i++) {
			mUMListeners.get(i).receiveUpdate(isUpdateExist);
		}
		// Clearing after notifying makes every registration a single-use callback.
		mUMListeners.clear();
	}
}
