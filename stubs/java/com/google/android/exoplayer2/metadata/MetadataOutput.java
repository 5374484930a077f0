/*
 * Stand-in for ExoPlayer's MetadataOutput, the receiver of metadata found in the media. The
 * stand-in player reads no media, so it finds no metadata to report. Not the library's code.
 */
package com.google.android.exoplayer2.metadata;

/**
 * Lacks ExoPlayer's onMetadata callback.
 */
public interface MetadataOutput {
}
