/*
 * Stand-in for ExoPlayer's AudioRendererEventListener, the audio debug listener of a
 * SimpleExoPlayer. The stand-in player decodes no audio, so it has nothing to report here.
 * Not the library's code.
 */
package com.google.android.exoplayer2.audio;

/**
 * Declares no callbacks, unlike ExoPlayer's, which reports audio decoder and format events.
 */
public interface AudioRendererEventListener {
}
