/*
 * Radio track model that implements CODESObject directly instead of extending the content base
 * class, so it has none of the shared metadata or normalizing getters. Its id is trackId, and its
 * other data are plain public fields.
 */
package com.prinorix.entity;

import com.prinorix.utils.CodesObjectVisitor;

public class RadioTrack implements CODESObject {

  public String album;
  public String artist;
  public String category;
  public long duration;
  public String errMessage;
  public String genre;
  public String name;
  public String stationId;
  public String thumbnailUrl;
  public String trackId;
  public String trackUrl;

  @Override
  public String getId() {
    return trackId;
  }

  @Override
  public ObjectType getType() {
    return ObjectType.RADIO_TRACK;
  }

  @Override
  public void accept(CodesObjectVisitor visitor) {
    visitor.visit(this);
  }

}
