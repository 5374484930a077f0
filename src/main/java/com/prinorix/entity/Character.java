/*
 * Content entity with no fields of its own; it only reports CHARACTER and dispatches itself to a
 * visitor.
 */
package com.prinorix.entity;

import com.prinorix.utils.CodesObjectVisitor;

public class Character extends CODESContentObject {

  @Override
  public ObjectType getType() {
    return ObjectType.CHARACTER;
  }

  @Override
  public void accept(CodesObjectVisitor visitor) {
    visitor.visit(this);
  }
}
