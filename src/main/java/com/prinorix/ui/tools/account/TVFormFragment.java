/*
 * Runs a form with key navigation for remote or D-pad input. Focus moves through the inherited
 * focusableViews list by index, not through Android's own focus search. Every field is made
 * non-focusable when it is set up, and setFocusToView makes only the view at focusIndex focusable,
 * then moves focus to it. Down, up and the IME "next" action go through switchToNextFocusableView
 * or wrap backwards, and both wrap around the list ends. onStart picks the starting field from the
 * form's start indexes.
 */
package com.prinorix.ui.tools.account;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.prinorix.R;
import com.prinorix.app.Common;
import com.prinorix.tv.util.DefaultKeyNavigationCallback;
import com.prinorix.tv.util.KeyNavigationDispatcher;
import com.prinorix.ui.view.custom.CodesFieldLayout;
import com.prinorix.ui.view.custom.TvCodesFieldLayout;
import com.prinorix.utils.Utils;

import java8.util.stream.StreamSupport;

import timber.log.Timber;

public class TVFormFragment
    extends AbstractFormFragment {

  private final KeyNavigationDispatcher navigationDispatcher;
  /**
   * Index into focusableViews of the one view that is allowed to hold focus.
   */
  private int focusIndex;

  {
    navigationDispatcher = new KeyNavigationDispatcher(new KeyNavigationCallbackImpl());
    focusIndex = 0;
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    Timber.i("added %1$d focusable views", focusableViews.size());
    // The root view and every focusable view share one dispatcher, so key presses are handled the
    // same way whichever view receives them.
    view.setOnKeyListener(navigationDispatcher);
    StreamSupport.stream(focusableViews)
        .forEach(v -> {
          v.setOnKeyListener(navigationDispatcher);
          onFieldCreated(v);
        });
  }

  @Override
  protected CodesFieldLayout createFieldLayout() {
    TvCodesFieldLayout tvFieldLayout = new TvCodesFieldLayout(getActivity());
    tvFieldLayout.setFocusParameters(Utils.parseColor("#fff"));
    return tvFieldLayout;
  }

  @Override
  protected boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
    // The keyboard's "next" key follows the same wrap-around order as D-pad down.
    if (actionId == EditorInfo.IME_ACTION_NEXT) {
      switchToNextFocusableView();
      return true;
    }
    return false;
  }

  private void onFormFocusChanged(View view, boolean hasFocus) {
    // Focus events from the view that already owns focusIndex are ignored. This stops
    // setFocusToView from calling itself again through requestFocus.
    if (view == focusableViews.get(focusIndex)) {
      return;
    }
    Timber.i("onFocusChanged: %s", getViewText(view));
    if (hasFocus) {
      // Focus that lands on a listed view by another route moves focusIndex to it. Views not in
      // the list are ignored.
      int newIndex = focusableViews.indexOf(view);
      if (newIndex >= 0) {
        Timber.i("updated real focus to %1$d", newIndex);
        setFocusToView(newIndex);
      }
    }
  }

  @Override
  protected void onFieldCreated(View field) {
    // Fields start non-focusable, so Android cannot move focus to them on its own. Only
    // setFocusToView turns focusability back on.
    field.setFocusable(false);
    field.setFocusableInTouchMode(false);
    field.setOnFocusChangeListener((v, hasFocus) -> {
      onFormFocusChanged(v, hasFocus);
    });
  }

  private void switchToNextFocusableView() {
    // Moves forward and wraps at the end. With 4 views, index 3 goes to 0.
    int newIndex = focusIndex + 1 < focusableViews.size() ? focusIndex + 1 : 0;
    Timber.i("updated focusIndex to %1$d", newIndex);
    setFocusToView(newIndex);
  }

  private void setFocusToView(int newIndex) {
    // The current view loses focusability before the range check. An out-of-range index therefore
    // still leaves the current view non-focusable, with focusIndex unchanged.
    if (newIndex != focusIndex) {
      focusableViews.get(focusIndex).setFocusable(false);
    }
    if (newIndex < 0 || newIndex >= focusableViews.size()) {
      Timber.w("requested focus to invalid view newIndex %s", newIndex);
      return;
    }

    View previous = focusableViews.get(focusIndex);
    focusIndex = newIndex;
    View focusedView = focusableViews.get(newIndex);
    focusedView.setFocusable(true);
    focusedView.setFocusableInTouchMode(true);

    Timber.i("setting focus to '%1$s'[%2$d]", getViewText(focusedView), newIndex);
    // Code fields take focus through their inner edit text. The soft keyboard is hidden when the
    // field is read-only.
    if (focusedView instanceof CodesFieldLayout) {
      CodesFieldLayout fieldLayout = (CodesFieldLayout)focusedView;
      fieldLayout.requestEditTextFocus();
      if (!fieldLayout.isEditable()) {
        inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
      }
    } else {
      // When moving from a code field to another kind of view, the keyboard it opened is hidden
      // first.
      if (previous instanceof CodesFieldLayout) {
        inputManager.hideSoftInputFromWindow(previous.getWindowToken(), 0);
      }
      focusedView.requestFocus();
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    setupFocus();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  private void setupFocus() {
    if (fields != null) {
      CodesFieldLayout focusField = null;
      // The authenticated start index wins whenever it is set and within range. Otherwise the
      // plain start index is tried. For example, with 3 fields, a startAuthenticated of 5 and a
      // start of 1, field 1 is focused.
      if (form.getStartAuthenticated() != null && fields.size() > form.getStartAuthenticated()) {
        focusField = fields.get(form.getStartAuthenticated());
      } else if (form.getStart() != null && fields.size() > form.getStart()) {
        focusField = fields.get(form.getStart());
      }
      if (focusField != null) {
        int focusIndex = getFocusIndexByView(focusField);
        setFocusToView(focusIndex);
        if (!Common.isTV()) {
          showKeyboard(focusField.getEditText());
        }
      }
    }
  }

  @Override
  protected int getFragmentLayoutId() {
    return R.layout.fragment_form_tv;
  }

  private class KeyNavigationCallbackImpl extends DefaultKeyNavigationCallback {
    @Override
    public boolean onElementAction(View view) {
      // Select opens the soft keyboard only for an editable code field. For any other view it
      // returns false and reports the key as not handled.
      return getViewByIndex(focusIndex)
          .filter(v -> v instanceof CodesFieldLayout)
          .filter(v -> ((CodesFieldLayout)v).isEditable())
          .map(v -> {
            inputManager.showSoftInput(((CodesFieldLayout)v).getEditText(), 0);
            return true;
          })
          .orElse(false);
    }

    @Override
    public boolean onNavigationDown(View view) {
      switchToNextFocusableView();
      return true;
    }

    @Override
    public boolean onNavigationUp(View view) {
      // Moves backwards and wraps at the start. Index 0 goes to the last view, size - 1.
      int newIndex = focusIndex > 0 ? focusIndex - 1 : focusableViews.size() - 1;
      Timber.i("updated focusIndex to %1$d", newIndex);
      setFocusToView(newIndex);
      return true;
    }
  }
}
