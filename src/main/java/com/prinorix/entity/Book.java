/*
 * Content entity for a book, with size, orientation, URL, version and splash image held as public
 * fields; splashURL is read from "splash_url". It reports the BOOK type, dispatches itself to a
 * visitor, and lists its state through toString.
 */
package com.prinorix.entity;

import com.prinorix.utils.CodesObjectVisitor;
import com.google.gson.annotations.SerializedName;

public class Book extends CODESContentObject implements RecentlyViewedItem {

  public int height;

  public int orientation;

  @SerializedName("splash_url")
  public String splashURL;

  public String url;

  public String version;

  public int width;

  /**
   * Holds "book", taken from the constant returned by getType. Instances get the implicit
   * no-argument constructor, so this initializer runs when Gson creates one, and as a
   * non-transient field the value is written out with the others.
   */
  private final String type = getType().getTypename();

  @Override
  public ObjectType getType() {
    return ObjectType.BOOK;
  }

  @Override
  public String toString() {
    return "Book{" +
        "category='" + getCategory() + '\'' +
        ", description='" + getDescription() + '\'' +
        ", hasCues=" + hasCues() +
        ", height=" + height +
        ", width=" + width +
        ", id='" + super.getId() + '\'' +
        ", name='" + getName() + '\'' +
        ", orientation=" + orientation +
        ", thumbnailUrl='" + getThumbnailUrl() + '\'' +
        ", type='" + type + '\'' +
        ", url='" + url + '\'' +
        ", version='" + version + '\'' +
        '}';
  }

  @Override
  public void accept(CodesObjectVisitor visitor) {
    visitor.visit(this);
  }
}
