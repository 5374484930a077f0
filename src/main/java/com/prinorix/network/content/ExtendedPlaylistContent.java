/*
 * List response for playlist items that also carries the playlist itself.
 */
package com.prinorix.network.content;

import android.support.annotation.Nullable;

import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.CODESPlaylist;

/**
 * Playlist items, like any list response, plus the playlist itself.
 */
public class ExtendedPlaylistContent extends DataContent<CODESContentObject> {
    /**
     * Null when the response has no playlist, which PlaylistOperationResponse reads as deleted.
     */
    @Nullable
    private CODESPlaylist playlist;

    @Nullable
    public CODESPlaylist getPlaylist() {
        return playlist;
    }
}
