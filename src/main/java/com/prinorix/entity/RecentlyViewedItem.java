package com.prinorix.entity;

/**
 * Marks the entities that may be stored in the local list of recently viewed items.
 */
public interface RecentlyViewedItem extends CODESObject {
}
