/*
 * Hosts a PlaybackFragment for a video, launched either in portrait or landscape through the two
 * static starters. The chosen orientation comes from an intent extra and decides both the
 * requested screen orientation and the video size passed to the fragment. A VideoRoutingListener
 * is attached on resume and detached on pause, letting routing add child fragments through
 * addFragment or close playback through cancel.
 */
package com.prinorix.playback;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.prinorix.R;
import com.prinorix.app.Common;
import com.prinorix.entity.Video;

import java8.util.Optional;

/**
 * Activity that hosts {@link PlaybackFragment}.
 */

public class PlaybackActivity extends FragmentActivity {

    private static final String PARAM_VIDEO = "param_video";
    private static final String PARAM_ORIENTATION = "param_orientation";
    /**
     * Default used when the intent carries no orientation extra, as in startLandscapeWith.
     */
    private int orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;

    public static void startPortraitWith(Context context, Video video) {
        Intent starter = new Intent(context, PlaybackActivity.class);
        starter.putExtra(PARAM_VIDEO, video);
        starter.putExtra(PARAM_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        context.startActivity(starter);
    }

    /**
     * Omits the orientation extra, so onCreate keeps the landscape default.
     */
    public static void startLandscapeWith(Context context, Video video) {
        Intent starter = new Intent(context, PlaybackActivity.class);
        starter.putExtra(PARAM_VIDEO, video);
        context.startActivity(starter);
    }

    private VideoRoutingListener routingListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Created before super.onCreate so it exists for the first onResume.
        routingListener = new VideoRoutingListener();

        // Update Orientation before activity starts
        orientation = getIntent().getIntExtra(PARAM_ORIENTATION, orientation);
        // Requested before super.onCreate so the window is set up in the intended orientation.
        updateOrientation(orientation);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_playback_fullscreen);

        // Portrait launches get FULL_PORTRAIT and every other orientation FULL_LANDSCAPE.
        final int videoSize = orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                ? VideoSizeFormat.FULL_PORTRAIT : VideoSizeFormat.FULL_LANDSCAPE;

        Video video = (Video) getIntent().getSerializableExtra(PARAM_VIDEO);
        // Only added on first creation; after recreation the fragment manager restores the
        // existing fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.playbackContainer, PlaybackFragment.newInstance(video, videoSize), "PlaybackFragment")
                    .commitAllowingStateLoss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so the null checks in onResume and onPause skip attach and detach afterwards.
        routingListener = null;
    }

    @Override
    public void onBackPressed() {
        // Back never finishes the activity directly; it asks the fragment to cancel.
        cancel();
    }

    void cancel() {
        getPlaybackFragment().ifPresent(PlaybackFragment::cancel);
    }

    private Optional<PlaybackFragment> getPlaybackFragment() {
        return Optional.ofNullable(getSupportFragmentManager().findFragmentById(R.id.playbackContainer))
                .filter(f -> f instanceof PlaybackFragment)
                .map(f -> ((PlaybackFragment) f))
                .or(Optional::empty);
    }

    /**
     * Adds the fragment inside the playback fragment's child manager with a back-stack entry;
     * nothing happens when no PlaybackFragment is present.
     */
    void addFragment(@NonNull Fragment fragment, @Nullable String tag) {
        getPlaybackFragment().ifPresent(playbackFragment ->
                playbackFragment
                        .getChildFragmentManager()
                        .beginTransaction()
                        .add(R.id.playbackContainer, fragment, tag)
                        .addToBackStack(null)
                        .commit()
        );
    }

    @Override
    protected void onResume() {
        super.onResume();
        // For a portrait launch updateOrientation ignores this value and reapplies portrait.
        updateOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        if (routingListener != null) {
            routingListener.attach(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        updateOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        if (routingListener != null) {
            routingListener.detach();
        }
    }

    /**
     * Only landscape launches on API 27+ outside app landscape mode switch between sensor
     * landscape on resume and sensor portrait on pause; every other case reapplies the launch
     * orientation.
     */
    private void updateOrientation(int requestedOrientation) {
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1
                && !Common.isLandscapeOrientation()) {
            setRequestedOrientation(requestedOrientation);
        } else {
            setRequestedOrientation(orientation);
        }
    }

}
