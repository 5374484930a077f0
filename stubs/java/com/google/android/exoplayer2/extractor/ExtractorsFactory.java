/*
 * Stand-in for ExoPlayer's ExtractorsFactory, which would give the extractors for a media file.
 * The stand-in extracts nothing. Not the library's code.
 */
package com.google.android.exoplayer2.extractor;

/**
 * Declares no createExtractors, unlike ExoPlayer's.
 */
public interface ExtractorsFactory {
}
