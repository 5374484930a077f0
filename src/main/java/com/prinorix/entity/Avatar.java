/*
 * Content entity for an avatar, built directly from an id, name, thumbnail URL and category. It
 * keeps its own avatarId, which shadows the inherited id, and dispatches itself to a visitor.
 */
package com.prinorix.entity;

import com.prinorix.utils.CodesObjectVisitor;

public class Avatar extends CODESContentObject {

  private String avatarId;
  private String avatarName;

  public Avatar(String avatarId, String avatarName, String thumbnailUrl, String category) {
    this.avatarId = avatarId;
    this.setThumbnailUrl(thumbnailUrl);
    this.setCategory(category);
    this.avatarName = avatarName;
  }

  @Override
  public String getId() {
    // Falls back to the inherited id only while avatarId is null. setId writes avatarId alone, so
    // the inherited id is never changed through this class.
    return avatarId == null ? super.getId() : avatarId;
  }

  @Override
  public void setId(String id) {
    avatarId = id;
  }

  @Override
  public ObjectType getType() {
    return ObjectType.AVATAR;
  }

  public String getAvatarName() {
    return avatarName;
  }

  @Override
  public void accept(CodesObjectVisitor visitor) {
    visitor.visit(this);
  }
}
