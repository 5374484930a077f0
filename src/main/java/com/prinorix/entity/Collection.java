/*
 * Collection entity with raw group maps, an attached media object, and a child count delivered as
 * a string under "child_count". It reports COLLECTION and dispatches itself to a visitor.
 */
package com.prinorix.entity;

import com.prinorix.entity.message.Message.Media;
import com.prinorix.utils.CodesObjectVisitor;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

public class Collection extends CODESContentObject {

  @SerializedName("child_count")
  private String children;

  public ArrayList<HashMap<String, String>> groups;

  public Media media;

  @Override
  public ObjectType getType() {
    return ObjectType.COLLECTION;
  }

  @Override
  public void accept(CodesObjectVisitor visitor) {
    visitor.visit(this);
  }

  public int getChildren() {
    // Parsed on each call: null gives 0, and a non-numeric value throws NumberFormatException.
    return children != null ? Integer.valueOf(children) : 0;
  }
}
