/*
 * Immutable event; the category reference is passed as is, so receivers see the same object the
 * sender holds.
 */
package com.prinorix.event;

import com.prinorix.entity.social.CODESCategory;

/**
 * Class posted when the user picks a category for the post being created
 */

public class CategorySelectedEvent {
    private final CODESCategory category;

    public CategorySelectedEvent(CODESCategory category) {
        this.category = category;
    }

    public CODESCategory getCategory() {
        return category;
    }
}
