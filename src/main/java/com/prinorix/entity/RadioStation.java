/*
 * Radio station content entity with no fields of its own; it reports RADIO_STATION and dispatches
 * itself to a visitor.
 */
package com.prinorix.entity;

import com.prinorix.utils.CodesObjectVisitor;

public class RadioStation extends CODESContentObject {

  @Override
  public ObjectType getType() {
    return ObjectType.RADIO_STATION;
  }

  @Override
  public void accept(CodesObjectVisitor visitor) {
    visitor.visit(this);
  }

}
