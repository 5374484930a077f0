package com.prinorix.utils;

import android.net.Uri;
import android.support.annotation.NonNull;

/**
 * Wrapper for a Uri. Unpacks typed values from the Uri's path segments, in order.
 * <p>
 * Example: codes://{target}/{value:1}/{value:2} === codes://search/apple/orange
 * The path segments "apple" and "orange" are unpacked one after the other.
 */
public class UriUnpacker extends ListUnpacker<String> {

  /**
   * The host (the target) is not a path segment, so the first value read is the first segment
   * after it.
   */
  public UriUnpacker(@NonNull Uri uri) {
    super(uri.getPathSegments());
  }

  public boolean nextBooleanValue(boolean defaultVal) {
    // Defaults are given as strings so they go through the same parser as the segments.
    return nextValue(String.valueOf(defaultVal), Boolean::parseBoolean);
  }

  public int nextIntValue() {
    return nextValue("0", Integer::parseInt);
  }

  public long nextLongValue() {
    return nextValue("0", Long::parseLong);
  }

  public double nextDoubleValue() {
    return nextValue("0", Double::parseDouble);
  }
}
