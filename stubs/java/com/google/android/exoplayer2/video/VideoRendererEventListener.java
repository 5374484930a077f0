/*
 * Stand-in for ExoPlayer's VideoRendererEventListener, the video debug listener of a
 * SimpleExoPlayer: told the video size and when the first frame is shown. Not the library's code.
 */
package com.google.android.exoplayer2.video;

import android.support.annotation.Nullable;
import android.view.Surface;

/**
 * Only two callbacks here; ExoPlayer's listener also reports decoder, format and dropped-frame
 * events.
 */
public interface VideoRendererEventListener {

    void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

    /**
     * @param surface the surface the frame went to, or null when the player has none.
     */
    void onRenderedFirstFrame(@Nullable Surface surface);
}
