package com.prinorix.storage;

/**
 * The lists kept in the stored_objects table, told apart by its list_type column.
 */
public enum PersistentList {
  FAVORITES,
  RECENTS,
  PLAYLISTS
}
