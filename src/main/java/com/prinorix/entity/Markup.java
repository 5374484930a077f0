/*
 * Markup entity adding an optional link and icon, which have no setters in this class. It reports
 * MARKUP and dispatches itself to a visitor.
 */
package com.prinorix.entity;

import android.support.annotation.Nullable;

import com.prinorix.utils.CodesObjectVisitor;

public class Markup extends CODESContentObject {

  @Nullable
  private String link;

  @Nullable
  private String icon;

  @Override
  public ObjectType getType() {
    return ObjectType.MARKUP;
  }

  @Override
  public void accept(final CodesObjectVisitor visitor) {
    visitor.visit(this);
  }

  @Nullable
  public String getLink() {
    return link;
  }

  @Nullable
  public String getIcon() {
    return icon;
  }
}
