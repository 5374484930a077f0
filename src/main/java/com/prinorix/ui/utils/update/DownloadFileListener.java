/*
 * Two callbacks for an update download; the listener reads onPostExecute's int as one of the
 * result codes listed above.
 */
package com.prinorix.ui.utils.update;

/**
 * Follows the download of an update: progress in percent, then the result (1 saved, 0 no space,
 * -1 empty or unavailable).
 */
public interface DownloadFileListener {

	void onProgressUpdate(int progress);

	void onPostExecute(int result);
}
