package com.prinorix.ui.tools.account;

/**
 * A list adapter whose selection is moved by the left and right keys on TV.
 */
public interface NavigableAdapter {

  /**
   * Selects a first item when none is chosen yet. Returns true if it did.
   */
  boolean setFirstSelectedItemIfNecessary();

  boolean moveRight();

  boolean moveLeft();

  void onFocusChanged(boolean hasFocus);

  int getCurrentPosition();
}
