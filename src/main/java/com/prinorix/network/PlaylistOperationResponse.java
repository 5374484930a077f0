/*
 * Tells whether the server deleted the playlist after content was removed from it.
 */
package com.prinorix.network;

import com.prinorix.network.content.ExtendedPlaylistContent;

/**
 * Answer to removing content from a playlist: the playlist as it now stands, or no playlist when
 * the server deleted it.
 */
public class PlaylistOperationResponse extends ExtendedPlaylistContent {

    public boolean shouldDeletePlaylist() {
        // A missing playlist in the answer means deleted.
        return getPlaylist() == null;
    }
}
