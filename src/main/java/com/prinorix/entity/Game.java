/*
 * Game entity whose height, width, orientation and URL are public string fields filled from the
 * payload. It reports GAME, keeps "game" as a serialized type field, and dispatches itself to a
 * visitor.
 */
package com.prinorix.entity;

import com.prinorix.utils.CodesObjectVisitor;

public class Game extends CODESContentObject implements RecentlyViewedItem {

  public static final String KEY_CATEGORY = "category";
  public String height;
  public String orientation;
  public String url;
  public String width;

  private final String type = getType().getTypename();

  @Override
  public ObjectType getType() {
    return ObjectType.GAME;
  }

  @Override
  public void accept(CodesObjectVisitor visitor) {
    visitor.visit(this);
  }
}
