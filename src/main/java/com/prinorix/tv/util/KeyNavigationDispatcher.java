/*
 * Turns raw key events from any view it listens to into KeyNavigationCallback calls. Directional,
 * back, captions and audio-track keys are dispatched on key down. The center/enter key fires the
 * element action on release, or the long-press action while held, and a flag carries that long
 * press through to the release so the release is swallowed. The callback can be swapped at
 * runtime, and its return value becomes the listener's consumed result.
 */
package com.prinorix.tv.util;

import android.view.KeyEvent;
import android.view.View;

import timber.log.Timber;

public class KeyNavigationDispatcher
    implements View.OnKeyListener {
  private KeyNavigationCallback callback;
  /**
   * Set when a center/enter long press fires; cleared on the next center/enter release, which then
   * returns true instead of also calling onElementAction.
   */
  private boolean isLongDpadPressed = false;

  public KeyNavigationDispatcher(
      KeyNavigationCallback callback
  ) {
    this.callback = callback;
  }

  @Override
  public boolean onKey(View v, int keyCode, KeyEvent event) {
    Timber.d("key event: " + event);

    // a release that ends a long press must not also trigger the normal action
    if (event.getAction() == KeyEvent.ACTION_UP && isDpadCenterPressed(keyCode)) {
      boolean wasPointerLongPress = isLongDpadPressed;
      isLongDpadPressed = false;
      if (!wasPointerLongPress) {
        return callback.onElementAction(v);
      }
    }

    if (event.getAction() == KeyEvent.ACTION_DOWN) {
      if (isDpadCenterPressed(keyCode)) {
        if (event.isLongPress()) {
          isLongDpadPressed = true;
          return callback.onElementActionLongPress(v);
        }
        else {
          // Tracking the down event lets later repeats of the held key be reported as a long
          // press, which the branch above catches.
          event.startTracking();
        }
      }
      // Center/enter matches none of these keys, so a short center press falls through to return
      // false here.
      if (
          keyCode == KeyEvent.KEYCODE_DPAD_UP
          || keyCode == KeyEvent.KEYCODE_SYSTEM_NAVIGATION_UP
          || keyCode == KeyEvent.KEYCODE_NAVIGATE_PREVIOUS
      ) {
        return callback.onNavigationUp(v);
      }
      else if (
          keyCode == KeyEvent.KEYCODE_DPAD_DOWN
          || keyCode == KeyEvent.KEYCODE_SYSTEM_NAVIGATION_DOWN
          || keyCode == KeyEvent.KEYCODE_TAB
          || keyCode == KeyEvent.KEYCODE_NAVIGATE_NEXT
      ) {
        return callback.onNavigationDown(v);
      }
      else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
        return callback.onNavigationLeft(v);
      }
      else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
        return callback.onNavigationRight(v);
      }
      else if (keyCode == KeyEvent.KEYCODE_BACK) {
        return callback.onNavigationBack(v);
      }
      else if (keyCode == KeyEvent.KEYCODE_CAPTIONS) {
        return callback.onCaptionsPressed(v);
      }
      else if (keyCode == KeyEvent.KEYCODE_MEDIA_AUDIO_TRACK) {
        return callback.onAudioTrackPressed(v);
      }
    }
    else if (event.getAction() == KeyEvent.ACTION_UP && isDpadCenterPressed(keyCode)) {
      // Reached only after a long press, because a normal release already returned above;
      // consuming it ensures the release triggers nothing else.
      return true;
    }

    return false;
  }

  public void setCallback(KeyNavigationCallback callback) {
    this.callback = callback;
  }

  private boolean isDpadCenterPressed(int keyCode) {
    // Enter is treated the same as D-pad center, so keyboards and remotes share the select
    // actions.
    return keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER;
  }
}
