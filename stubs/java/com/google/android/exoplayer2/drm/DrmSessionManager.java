/*
 * Stand-in for ExoPlayer's DrmSessionManager, given to a player for protected media. The stand-in
 * player keeps it and opens no sessions. Not the library's code.
 */
package com.google.android.exoplayer2.drm;

/**
 * Declares no methods, unlike ExoPlayer's, which acquires and releases sessions.
 */
public interface DrmSessionManager<T> {
}
