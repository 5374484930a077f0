/*
 * Stand-in for ExoPlayer's TextRenderer. Only its Output interface, the receiver of subtitle
 * cues, is used. The stand-in player decodes no text tracks, so it sends no cues. Not the
 * library's code.
 */
package com.google.android.exoplayer2.text;

import java.util.List;

public final class TextRenderer {

    public interface Output {

        void onCues(List<Cue> cues);
    }

    /**
     * Private here; ExoPlayer's TextRenderer is a renderer with a public constructor.
     */
    private TextRenderer() {
    }
}
