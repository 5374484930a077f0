/*
 * Base contract under the cue, ad and suggestion services, covering start, binding, cleanup and
 * the current video. Its listener and item types are nested in PlaybackServiceImpl.
 */
package com.prinorix.playback.service;

import android.support.annotation.Nullable;

import com.prinorix.entity.Video;
import com.prinorix.playback.helpers.PlaybackServiceImpl;

public interface PlaybackService {
    void startPlayback();

    boolean isVideoPlaying();

    @Nullable Video getCurrentVideo();

    void setPlaybackListener(PlaybackServiceImpl.PlaybackListener listener);

    void updateVideoSizeFormat(int sizeFormat);

    PlaybackServiceImpl.PlaybackItem getCurrentPlaybackItem();

    void bind();

    void unbind();

    void clear();
}
