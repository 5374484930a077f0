/*
 * Hosts the full-screen playback fragment in a landscape-leaning activity started for a result
 * from a fragment. Back presses are routed to the fragment's cancel rather than closing the
 * activity directly.
 */
package com.prinorix.playback;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.prinorix.R;

public class FullScreenPlaybackActivity extends FullScreenLandscapeActivity {

    public static final int REQUEST_CODE = 554;
    public static final int RESULT_CANCEL = 100;

    public static void startWith(Fragment fragment) {
        fragment.startActivityForResult(new Intent(fragment.getContext(), FullScreenPlaybackActivity.class), REQUEST_CODE);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_playback_fullscreen);

        // On recreation the fragment manager restores the existing fragment, so inserting a new
        // one would replace the restored playback state.
        if(savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.playbackContainer, PlaybackFragment.newFullScreenInstance())
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.playbackContainer);
        // super.onBackPressed is not called, so the activity only finishes if the fragment's
        // cancel ends it.
        if (fragment instanceof PlaybackFragment) {
            ((PlaybackFragment) fragment).cancel();
        }
    }
}
