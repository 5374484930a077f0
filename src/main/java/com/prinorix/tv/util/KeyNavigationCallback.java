/*
 * One handler per key group that KeyNavigationDispatcher routes to; returning true tells the
 * dispatcher the event was consumed.
 */
package com.prinorix.tv.util;

import android.view.View;

public interface KeyNavigationCallback {
  boolean onNavigationUp(View v);

  boolean onNavigationDown(View v);

  boolean onNavigationLeft(View v);

  boolean onNavigationRight(View v);

  boolean onNavigationBack(View v);

  boolean onCaptionsPressed(View v);

  boolean onAudioTrackPressed(View v);

  boolean onElementAction(View v);

  boolean onElementActionLongPress(View v);

}
