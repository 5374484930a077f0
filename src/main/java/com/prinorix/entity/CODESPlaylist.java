/*
 * Playlist entity whose child count arrives as a string under "child_count" and whose groups are
 * raw string maps. It reports PLAYLIST, stores "playlist" as a serialized field, and dispatches
 * itself to a visitor.
 */
package com.prinorix.entity;

import com.prinorix.utils.CodesObjectVisitor;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

public class CODESPlaylist extends CODESContentObject implements RecentlyViewedItem {

  @SerializedName("child_count")
  private String children;

  public ArrayList<HashMap<String, String>> groups;
  private long totalDuration;

  private final String type = getType().getTypename();

  @Override
  public ObjectType getType() {
    return ObjectType.PLAYLIST;
  }

  @Override
  public void accept(CodesObjectVisitor visitor) {
    visitor.visit(this);
  }

  public long getTotalDuration() {
    return totalDuration;
  }

  public int getChildren() {
    // Parsed on each call: "12" gives 12 and null gives 0, while a non-numeric string makes
    // Integer.valueOf throw NumberFormatException.
    return children != null ? Integer.valueOf(children) : 0;
  }
}
