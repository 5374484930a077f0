/*
 * Show entity adding country, a creation value, MPAA and TV ratings, year, origin countries, a
 * free-form meta map and resolution flags to the base content fields; several are read from
 * snake_case names. It reports SHOW, stores "show" as a serialized type field, and dispatches
 * itself to a visitor.
 */
package com.prinorix.entity;

import com.prinorix.app.Common;
import com.prinorix.utils.CodesObjectVisitor;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Show extends CODESContentObject implements RecentlyViewedItem {

  @SerializedName("child_count")
  private String children;

  public String country;
  public long created;
  public ArrayList<HashMap<String, String>> groups;

  /**
   * Untyped map: value types are whatever the deserializer produced for the payload.
   */
  private Map<String, Object> meta;

  @SerializedName("mpaa_rating")
  private String mpaaRating;

  @SerializedName("origin_country")
  private ArrayList<HashMap<String, Object>> originCountry;

  /**
   * Checked by isSupport4K for the substring "UHD".
   */
  @SerializedName("res_flags")
  public String resFlags;

  public boolean territoryNotBlocked;

  @SerializedName("tv_rating")
  private String tvRating;

  public String url;

  @SerializedName("year")
  private String year;

  private final String type = getType().getTypename();

  /**
   * An explicit no-argument constructor lets Gson build instances through it, so field
   * initializers such as type run.
   */
  public Show() {
  }

  public void setOriginCountry(ArrayList<HashMap<String, Object>> originCountry) {
    this.originCountry = originCountry;
  }

  public ArrayList<HashMap<String, Object>> getOriginCountry() {
    return originCountry;
  }

  public void setYear(String year) {
    this.year = year;
  }

  public String getYear() {
    return year;
  }

  //MPAA movie rating
  public void setMpaaRating(String mpaaRating) {
    this.mpaaRating = mpaaRating;
  }

  public String getMpaaRating() {
    return mpaaRating;
  }

  //TV rating
  public void setTvRating(String tvRating) {
    this.tvRating = tvRating;
  }

  public String getTvRating() {
    return tvRating;
  }

  @Override
  public ObjectType getType() {
    return ObjectType.SHOW;
  }

  @Override
  public void accept(CodesObjectVisitor visitor) {
    visitor.visit(this);
  }

  public int getChildren() {
    // Parsed on each call: null gives 0, and a non-numeric value throws NumberFormatException.
    return children != null ? Integer.valueOf(children) : 0;
  }

  public boolean isSupport4K() {
    // Needs all three: non-null flags, a "UHD" substring (so "HD,UHD" passes), and the app-wide
    // check Common.isSupport4K(). Null flags give false without consulting that check.
    return resFlags != null && resFlags.contains("UHD") && Common.isSupport4K();
  }

  public Map<String, Object> getMeta() {
    return meta;
  }
}
