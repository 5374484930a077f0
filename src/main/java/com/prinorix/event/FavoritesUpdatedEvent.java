/*
 * Immutable event naming only the item's id, not whether it was added or removed, so receivers
 * look up the current favorite state themselves.
 */
package com.prinorix.event;

/**
 * Class posted when an item was added to or removed from the favorites
 */

public class FavoritesUpdatedEvent {
    private final String favoritesItemId;

    /**
     * @param favoritesItemId primary id of the item whose favorite state changed
     */
    public FavoritesUpdatedEvent(String favoritesItemId) {
        this.favoritesItemId = favoritesItemId;
    }

    public String getFavoritesItemId() {
        return favoritesItemId;
    }
}
