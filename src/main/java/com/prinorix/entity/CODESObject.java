/*
 * Root contract for every model object: an id, an ObjectType and visitor dispatch, with
 * Serializable so instances can be passed between components. ObjectType pairs each payload
 * typename with the model class that represents it. Any unrecognized typename resolves to GENERIC,
 * whose class is CODESContentObject, so a typename always yields some class.
 */
package com.prinorix.entity;

import com.prinorix.entity.cues.Cue;
import com.prinorix.entity.cues.CueRequest;
import com.prinorix.entity.cues.Interaction;
import com.prinorix.entity.cues.Poll;
import com.prinorix.entity.cues.PollChoice;
import com.prinorix.entity.cues.Product;
import com.prinorix.entity.cues.ProductOffering;
import com.prinorix.entity.cues.ad.AdOpVideo;
import com.prinorix.entity.cues.ad.AdStatic;
import com.prinorix.entity.cues.ad.AdVast;
import com.prinorix.entity.cues.ad.AdVideo;
import com.prinorix.entity.message.Message;
import com.prinorix.entity.social.CODESCategory;
import com.prinorix.entity.social.Comment;
import com.prinorix.entity.social.HashTag;
import com.prinorix.entity.social.Image;
import com.prinorix.entity.social.Link;
import com.prinorix.entity.social.Notification;
import com.prinorix.entity.social.Post;
import com.prinorix.utils.CodesObjectVisitor;

import java.io.Serializable;

public interface CODESObject extends Serializable {

  /**
   * All relevant object types, each with its typename and model class.
   */
  enum ObjectType {
    GENERIC("all", CODESContentObject.class),
    SHOW("show", Show.class),
    VIDEO("video", Video.class),
    GAME("game", Game.class),
    COLLECTION("collection", Collection.class),
    CHARACTER("character", Character.class),
    NEWS("news", News.class),
    RADIO_STATION("station", RadioStation.class),
    RADIO_TRACK("track", RadioTrack.class),
    PLAYLIST("playlist", CODESPlaylist.class),
    BOOK("book", Book.class),
    AVATAR("avatar", Avatar.class),
    MESSAGE("message", Message.class),
    IMAGE("image", Image.class),
    LINK("link", Link.class),
    HASHTAG("hashtag", HashTag.class),
    COMMENT("comment", Comment.class),
    NOTIFICATION("notification", Notification.class),
    POST("post", Post.class),
    USER("user", UserInfo.class),
    CATEGORY("category", CODESCategory.class),
    MARKUP("markup", Markup.class),
    CUE("cue", Cue.class),
    CUE_PACKAGE_AD_VAST("vast", AdVast.class),
    CUE_PACKAGE_AD_STATIC("static", AdStatic.class),
    CUE_PACKAGE_AD_VID("vid", AdVideo.class),
    CUE_PACKAGE_AD_OP_VID("op_vid", AdOpVideo.class),
    CUE_PACKAGE_POLL("poll", Poll.class),
    CUE_PACKAGE_INTERACTION("interaction", Interaction.class),
    CUE_PACKAGE_REQUEST("request", CueRequest.class),
    CUE_PACKAGE_POLL_CHOICE("poll_choice", PollChoice.class),
    CUE_PRODUCT_OFFERING("product_offering", ProductOffering.class),
    CUE_PRODUCT("product", Product.class);

    private final String type;
    private final Class<? extends CODESObject> modelClass;

    ObjectType(final String type, final Class<? extends CODESObject> clazz) {
      this.type = type;
      modelClass = clazz;
    }

    /**
     * The match is exact and case-sensitive: "book" gives Book.class, while "Book", an unknown
     * name or null gives CODESContentObject.class. A null argument never matches, because
     * equals(null) is false.
     */
    public static Class<? extends CODESObject> findModelClassByTypename(final String typename) {
      for (final ObjectType objectType : ObjectType.values()) {
        if (objectType.type.equals(typename)) {
          return objectType.modelClass;
        }
      }
      return GENERIC.modelClass;
    }

    public Class<? extends CODESObject> getModelClass() {
      return modelClass;
    }

    public String getTypename() {
      return type;
    }
  }

  String getId();

  ObjectType getType();

  /**
   * Each implementation calls visitor.visit(this), so overload resolution picks the visit method
   * for its concrete class.
   */
  void accept(CodesObjectVisitor visitor);
}
