/*
 * Stand-in for ExoPlayer's DefaultExtractorsFactory. The stand-in extracts nothing. Not the
 * library's code.
 */
package com.google.android.exoplayer2.extractor;

/**
 * Makes no extractors, unlike ExoPlayer's.
 */
public final class DefaultExtractorsFactory implements ExtractorsFactory {

    public DefaultExtractorsFactory() {
    }
}
