/*
 * Every key handler here is a no-op that returns false, leaving the key event unconsumed so normal
 * key handling continues. Subclasses override only the keys they need, as KeyNavigator's default
 * callback does for up and down.
 */
package com.prinorix.tv.util;

import android.view.View;

public class DefaultKeyNavigationCallback
    implements KeyNavigationCallback {
  @Override
  public boolean onNavigationUp(View v) {
    return false;
  }

  @Override
  public boolean onNavigationDown(View v) {
    return false;
  }

  @Override
  public boolean onNavigationLeft(View v) {
    return false;
  }

  @Override
  public boolean onNavigationRight(View v) {
    return false;
  }

  @Override
  public boolean onNavigationBack(View v) {
    return false;
  }

  @Override
  public boolean onCaptionsPressed(View v) {
    return false;
  }

  @Override
  public boolean onAudioTrackPressed(View v) {
    return false;
  }

  @Override
  public boolean onElementAction(View v) {
    return false;
  }

  @Override
  public boolean onElementActionLongPress(View v) {
    return false;
  }
}
