/*
 * Immutable event tagged with one of two kinds of playlist change.
 */
package com.prinorix.event;

/**
 * Class posted when a playlist was created or changed, so screens showing playlists can refresh
 */

public class PlaylistUpdatedEvent {

    public enum PlaylistEventType {
        PLAYLIST_CREATED,
        PLAYLIST_ELEMENT_DELETED
    }

    private final PlaylistEventType eventType;

    public PlaylistUpdatedEvent(PlaylistEventType eventType) {
        this.eventType = eventType;
    }

    /**
     * A new playlist adds an entry to a playlists row, and a removed element changes (or deletes)
     * the stored playlist, so both need the row to be shown again.
     */
    public boolean uiRefreshRequired() {
        // Both enum values match, so this is true for every event built with a type and false only
        // for one built with null.
        return eventType == PlaylistEventType.PLAYLIST_CREATED
                || eventType == PlaylistEventType.PLAYLIST_ELEMENT_DELETED;
    }
}
