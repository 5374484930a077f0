/*
 * Keeps one focus index into an ordered copy of the given views and, once focus is set, makes only
 * the view at that index focusable, so system focus search cannot land elsewhere. Up and down keys
 * reach the default callback, which steps the index backward or forward with wrap-around. A listed
 * view that gains focus by other means re-syncs the index through the focus listener. Replacing
 * the callback drops this stepping unless the new callback does it.
 */
package com.prinorix.tv.util;

import android.view.View;
import android.widget.TextView;

import com.prinorix.ui.view.custom.CodesFieldLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.NoSuchElementException;

import timber.log.Timber;

/**
 * Moves focus through a fixed list of views, handling key events with {@link KeyNavigationDispatcher}.
 */
public class KeyNavigator {
  private final KeyNavigationDispatcher dispatcher;
  private final List<View> focusableViews;
  private int focusIndex = 0;

  public KeyNavigator(
      Collection<? extends View> views
  ) {
    this.dispatcher = new KeyNavigationDispatcher(new KeyNavigatorDefaultCallback(this));
    this.focusableViews = new ArrayList<>();

    // The views are copied, so later changes to the caller's collection do not alter the
    // navigation order.
    this.focusableViews.addAll(views);
    for (View view : this.focusableViews) {
      // All views start unfocusable; setFocusToView enables them one at a time.
      view.setFocusable(false);
      view.setFocusableInTouchMode(false);
      view.setOnFocusChangeListener((v, hasFocus) -> KeyNavigator.this.onFocusChanged(v, hasFocus));
      view.setOnKeyListener(dispatcher);
    }
  }

  public KeyNavigationDispatcher getDispatcher() {
    return dispatcher;
  }

  public void setKeyNavigationCallback(KeyNavigationCallback callback) {
    dispatcher.setCallback(callback);
  }

  /**
   * Views outside the list can be attached here, but their focus gains are ignored because their
   * index is -1.
   */
  public void setAsFocusHandler(View view) {
    view.setOnFocusChangeListener((v, hasFocus) -> KeyNavigator.this.onFocusChanged(v, hasFocus));
  }

  public void setAsKeyListener(View view) {
    view.setOnKeyListener(dispatcher);
  }

  private void onFocusChanged(View v, boolean hasFocus) {
    // A focus change on the already tracked view needs no work; this also stops the requestFocus
    // inside setFocusToView from re-entering.
    if (v == focusableViews.get(focusIndex)) {
      return;
    }
    Timber.i("onFocusChanged: " + getViewText(v));

    // Losing focus is ignored; only a gain on a listed view moves the index.
    if (hasFocus) {
      int focusIndex = getFocusIndexByView(v);
      if (focusIndex >= 0) {
        Timber.i("updated real focus to %1$d", focusIndex);
        setFocusToView(focusIndex);
      }
    }
  }

  private int getFocusIndexByView(View view) {
    return focusableViews.indexOf(view);
  }

  public static String getViewText(View view) {
    if (view instanceof TextView) {
      return ((TextView) view).getText().toString();
    }
    else if (view instanceof CodesFieldLayout) {
      // Composite fields are labelled by the hint of their inner edit text.
      return ((CodesFieldLayout) view).getEditText().getHint().toString();
    }
    else {
      return view.getClass().getSimpleName();
    }
  }

  public void setFocusToView(View view) {
    int focusIndex = getFocusIndexByView(view);
    if (focusIndex < 0) {
      // Unlike the index overload, an unknown view is an error rather than a logged no-op.
      throw new NoSuchElementException("view " + view + " was not found in focusable views list");
    }
    else {
      setFocusToView(focusIndex);
    }
  }

  public void setFocusToView(int newIndex) {
    if (newIndex != focusIndex) {
      // The outgoing view loses focusability before the new one gains it, so one listed view stays
      // focusable.
      focusableViews.get(focusIndex).setFocusable(false);
    }
    if (newIndex >= 0 && newIndex < focusableViews.size()) {
      focusIndex = newIndex;
    }
    else {
      Timber.w("requested focus to invalid view newIndex " + newIndex);
      return;
    }

    View focusedView = focusableViews.get(focusIndex);
    focusedView.setFocusable(true);
    focusedView.setFocusableInTouchMode(true);
    Timber.i("setting focus to '%1$s'[%2$d]", getViewText(focusedView), newIndex);
    if(focusedView instanceof CodesFieldLayout){
      ((CodesFieldLayout) focusedView).requestEditTextFocus();
    }
    else {
      focusedView.requestFocus();
    }
  }

  public int getFocusIndex() {
    return focusIndex;
  }

  public List<View> getFocusableViews() {
    return focusableViews;
  }

  public void switchToPreviousFocusableView() {
    // Wraps from the first view to the last: with 4 views, index 0 gives 4 - 1 = 3, and index 2
    // gives 1.
    int previousPosition = (focusIndex > 0 ? focusIndex : focusableViews.size()) - 1;
    setFocusToView(previousPosition);
  }

  public void switchToNextFocusableView() {
    // Wraps from the last view to the first: with 4 views, index 3 gives 0 and index 1 gives 2.
    int nextPosition = (focusIndex + 1 < focusableViews.size() ? focusIndex + 1 : 0);
    setFocusToView(nextPosition);
  }

  /**
   * Wired in by the constructor. Down-type keys move forward and up-type keys move back, and both
   * consume the event so the framework does not also move focus.
   */
  public static class KeyNavigatorDefaultCallback
      extends DefaultKeyNavigationCallback {
    private final KeyNavigator navigator;

    public KeyNavigatorDefaultCallback(KeyNavigator navigator) {this.navigator = navigator;}

    @Override
    public boolean onNavigationDown(View v) {
      navigator.switchToNextFocusableView();
      return true;
    }

    @Override
    public boolean onNavigationUp(View v) {
      navigator.switchToPreviousFocusableView();
      return true;
    }
  }
}
