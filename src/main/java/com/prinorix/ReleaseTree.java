/*
 * Timber tree that drops messages below INFO, sends ERROR to logcat and Crashlytics, ASSERT to
 * Log.wtf, and the remaining levels to Log.println.
 */
package com.prinorix;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import timber.log.Timber;

/** A tree which logs important information for crash reporting. */
public class ReleaseTree extends Timber.Tree {
    private static final String CRASHLYTICS_KEY_PRIORITY = "priority";
    private static final String CRASHLYTICS_KEY_TAG = "tag";
    private static final String CRASHLYTICS_KEY_MESSAGE = "message";

    @Override
    protected void log(final int priority, final String tag, final String message, final Throwable t) {
        if (priority < Log.INFO) {
            return;
        }

        if (priority == Log.ERROR) {
            Log.e(tag, message, t);
            // Without a Crashlytics instance the error is only in logcat. The keys below describe
            // the latest error, and an Exception wrapping the message stands in when no throwable
            // is given.
            if (Crashlytics.getInstance() == null) return;
            Crashlytics.setInt(CRASHLYTICS_KEY_PRIORITY, priority);
            Crashlytics.setString(CRASHLYTICS_KEY_TAG, tag);
            Crashlytics.setString(CRASHLYTICS_KEY_MESSAGE, message);
            if (t == null) {
                Crashlytics.logException(new Exception(message));
            } else {
                Crashlytics.logException(t);
            }
        } else if (priority == Log.ASSERT) {
            Log.wtf(tag, message);
        } else {
            Log.println(priority, tag, message);
        }
    }
}
