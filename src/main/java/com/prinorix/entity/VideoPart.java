/*
 * Immutable value: both fields are final and set only by the constructor, and the class is
 * Serializable, so it can be written with Java serialization.
 */
package com.prinorix.entity;

import java.io.Serializable;

/**
 * One recorded part of a video: its file and its length in milliseconds.
 */
public class VideoPart implements Serializable {

  private final String path;
  private final long duration;

  public VideoPart(String path, long duration) {
    this.path = path;
    this.duration = duration;
  }

  public String getPath() {
    return path;
  }

  public long getDuration() {
    return duration;
  }
}
