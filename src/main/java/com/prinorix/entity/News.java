/*
 * News entity with a nullable link and media attachment. The link can be replaced afterwards,
 * while media has only a getter here. It reports NEWS and dispatches itself to a visitor.
 */
package com.prinorix.entity;

import android.support.annotation.Nullable;

import com.prinorix.entity.message.Message.Media;
import com.prinorix.utils.CodesObjectVisitor;

public class News extends CODESContentObject {

  private String link;
  private Media media;

  @Override
  public ObjectType getType() {
    return ObjectType.NEWS;
  }

  @Override
  public void accept(CodesObjectVisitor visitor) {
    visitor.visit(this);
  }
  @Nullable
  public String getLink() {
    return link;
  }

  @Nullable
  public Media getMedia() {
    return media;
  }

  public void setLink(final @Nullable String link) {
    this.link = link;
  }

}
