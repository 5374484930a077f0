/*
 * Bridges a video screen and a watch app through broadcast intents in both directions. register
 * stores the listener, subscribes this receiver to the eight command actions and sets the
 * registered flag. unregister checks that flag, so it can be called even when register returned
 * early because the feature is off. onReceive maps each command action to one listener method, and
 * sendUpdateState packs the playback state into a VIDEO_STATE broadcast. register has to come
 * first, since onReceive uses the listener it stores.
 */
package com.prinorix.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.Nullable;

import com.prinorix.app.Common;

/**
 * Link to a smart watch companion app, by broadcasts. The watch sends commands (play, pause,
 * exit, next, previous, rewind, jump, or a request for the state), which go to the registered
 * {@link ActionListener}; the video state is broadcast back to the watch. Nothing is registered or
 * sent while {@link Common#IS_SMART_WATCH_ENABLED} is off.
 */
public final class SmartWatchReceiver extends BroadcastReceiver {

    /**
     * Each method answers one watch command. It runs on the main thread, where registerReceiver
     * without a handler delivers broadcasts.
     */
    public interface ActionListener {
        void onUpdateWatchVideoState();

        void onWatchActionPlay();

        void onWatchActionPause();

        void onWatchActionExit();

        void onWatchActionForward();

        void onWatchActionBackward();

        void onWatchActionRewind();

        void onWatchActionJump();
    }

    // Commands from the watch.
    private static final String ACTION_REQUEST_STATE = "com.prinorix.watch.action.REQUEST_STATE";
    private static final String ACTION_PLAY = "com.prinorix.watch.action.PLAY";
    private static final String ACTION_PAUSE = "com.prinorix.watch.action.PAUSE";
    private static final String ACTION_EXIT = "com.prinorix.watch.action.EXIT";
    private static final String ACTION_FORWARD = "com.prinorix.watch.action.FORWARD";
    private static final String ACTION_BACKWARD = "com.prinorix.watch.action.BACKWARD";
    private static final String ACTION_REWIND = "com.prinorix.watch.action.REWIND";
    private static final String ACTION_JUMP = "com.prinorix.watch.action.JUMP";

    // The state sent to the watch.
    private static final String ACTION_VIDEO_STATE = "com.prinorix.watch.action.VIDEO_STATE";
    private static final String EXTRA_PREPARED = "prepared";
    private static final String EXTRA_PLAYING = "playing";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_COVER = "cover";
    private static final String EXTRA_DURATION = "duration";
    private static final String EXTRA_POSITION = "position";

    private ActionListener listener;
    /**
     * Guards unregister, since unregisterReceiver throws IllegalArgumentException for a receiver
     * that is not registered.
     */
    private boolean registered;

    public void register(Context context, ActionListener listener) {
        if (!Common.IS_SMART_WATCH_ENABLED) {
            return;
        }
        // Stored before registering, so a command that arrives right after registerReceiver finds
        // a listener.
        this.listener = listener;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_REQUEST_STATE);
        filter.addAction(ACTION_PLAY);
        filter.addAction(ACTION_PAUSE);
        filter.addAction(ACTION_EXIT);
        filter.addAction(ACTION_FORWARD);
        filter.addAction(ACTION_BACKWARD);
        filter.addAction(ACTION_REWIND);
        filter.addAction(ACTION_JUMP);
        // The commands come from another app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13 and later need an explicit exported flag on receivers registered at
            // runtime. Older versions take the two-argument form, which other apps can already
            // reach.
            context.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(this, filter);
        }
        registered = true;
    }

    public void unregister(Context context) {
        if (!registered) {
            return;
        }
        // Call with the same context passed to register, since registration belongs to that
        // context.
        context.unregisterReceiver(this);
        registered = false;
    }

    /**
     * Durations and positions are in milliseconds.
     */
    public void sendUpdateState(Context context, boolean isPrepared, boolean isPlaying, String title,
                                @Nullable Bitmap cover, long duration, long position) {
        if (!Common.IS_SMART_WATCH_ENABLED) {
            return;
        }
        // The broadcast names no package, so any receiver registered for VIDEO_STATE gets it, the
        // watch app included.
        Intent intent = new Intent(ACTION_VIDEO_STATE)
                .putExtra(EXTRA_PREPARED, isPrepared)
                .putExtra(EXTRA_PLAYING, isPlaying)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_COVER, cover)
                .putExtra(EXTRA_DURATION, duration)
                .putExtra(EXTRA_POSITION, position);
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The String switch compares with equals. The filter admits only the eight command
        // actions, so each arrival maps to exactly one listener call.
        switch (intent.getAction()) {
            case ACTION_REQUEST_STATE:
                listener.onUpdateWatchVideoState();
                break;
            case ACTION_PLAY:
                listener.onWatchActionPlay();
                break;
            case ACTION_PAUSE:
                listener.onWatchActionPause();
                break;
            case ACTION_EXIT:
                listener.onWatchActionExit();
                break;
            case ACTION_FORWARD:
                listener.onWatchActionForward();
                break;
            case ACTION_BACKWARD:
                listener.onWatchActionBackward();
                break;
            case ACTION_REWIND:
                listener.onWatchActionRewind();
                break;
            case ACTION_JUMP:
                listener.onWatchActionJump();
                break;
            default:
                break;
        }
    }
}
