/*
 * Adds cue handling to playback: running a local cue by URI, saving state, completion, and a
 * nullable current sync cue.
 */
package com.prinorix.playback.service;

import android.net.Uri;
import android.support.annotation.Nullable;

import com.prinorix.entity.cues.Cue;

public interface CueService extends PlaybackService {
    void runLocalCue(Uri url);

    void saveStates();

    void onCompletedCue();

    boolean isCuePlaying();

    @Nullable
    Cue getCurrentSyncCue();
}
