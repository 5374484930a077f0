/*
 * Immutable event pairing an add-or-remove flag with the affected object.
 */
package com.prinorix.event;

import com.prinorix.entity.CODESContentObject;

/**
 * Class posted when a social item (a post or a comment) was added or removed, so lists holding it
 * can insert or drop it without reloading
 */

public class ContentChangedEvent {
    private final boolean added;
    /**
     * Typed as the common content base, so receivers check the concrete class to tell a post from
     * a comment.
     */
    private final CODESContentObject itemObject;

    /**
     * @param added      true for a new item, false for a removed one
     * @param itemObject the item itself
     */
    public ContentChangedEvent(boolean added, CODESContentObject itemObject) {
        this.added = added;
        this.itemObject = itemObject;
    }

    public boolean isAdded() {
        return added;
    }

    public CODESContentObject getItemObject() {
        return itemObject;
    }
}
