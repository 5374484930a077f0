/*
 * Extends the avatar grid adapter with a single selection that is moved left and right by key
 * navigation. currentPosition is -1 until something is selected. Every valid selection change
 * redraws the old and new items and reports the chosen avatar to the click listener right away.
 * The inner holder reads the selection and focus state to draw its highlight, and it gives the
 * item a fixed width from the theme.
 */
package com.prinorix.ui.tools.account;

import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.prinorix.entity.Avatar;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.ui.view.custom.RoundRectLayout;

public class TvProfileAvatarsAdapter extends ProfileAvatarsAdapter implements NavigableAdapter {

  /**
   * -1 means nothing is selected yet. Bounds checks use dataSet.size(), so the footer can never be
   * selected.
   */
  private int currentPosition = -1;
  private boolean hasFocus = false;

  public TvProfileAvatarsAdapter(@Nullable OnAvatarItemClickListener listener) {
    super(listener);
  }

  @Override
  protected BaseAvatarViewHolder createViewHolder(View itemView) {
    return new TvAvatarViewHolder(itemView);
  }

  public void onSelectedPositionChanged() {
    Avatar avatar = getItem(currentPosition);
    // Selecting counts as a click: the avatar at the new position is sent to the listener given at
    // construction.
    listener.onAvatarClick(avatar);
  }

  /**
   * Indexes outside the avatar list are rejected with false, with no redraw or listener call.
   */
  public boolean setSelectedItemPosition(int newPosition) {
    if (newPosition >= 0 && newPosition < dataSet.size()) {
      int oldPosition = currentPosition;
      currentPosition = newPosition;
      notifyItemChanged(oldPosition);
      notifyItemChanged(currentPosition);

      onSelectedPositionChanged();

      return true;
    }
    return false;
  }

  @Override
  public boolean moveRight() {
    if (isRightMovePossible()) {
      setSelectedItemPosition(currentPosition + 1);
      return true;
    }
    return false;
  }

  @Override
  public boolean moveLeft() {
    if (isLeftMovePossible()) {
      setSelectedItemPosition(currentPosition - 1);
      return true;
    }
    return false;
  }

  @Override
  public boolean setFirstSelectedItemIfNecessary() {
    // The first item is chosen only when nothing has been selected yet. It returns true even when
    // the list is empty and nothing was selected.
    if (currentPosition == -1) {
      setSelectedItemPosition(0);
      return true;
    }
    return false;
  }

  @Override
  public void onFocusChanged(boolean hasFocus) {
    this.hasFocus = hasFocus;
    notifyItemChanged(currentPosition);
  }

  @Override
  public int getCurrentPosition() {
    return currentPosition;
  }

  private boolean isLeftMovePossible() {
    return currentPosition - 1 >= 0;
  }

  private boolean isRightMovePossible() {
    return currentPosition + 1 < dataSet.size();
  }

  private class TvAvatarViewHolder extends BaseAvatarViewHolder {

    TvAvatarViewHolder(View itemView) {
      super(itemView);
    }

    @Override
    public void update(Avatar avatar) {
      super.update(avatar);
      // The highlight is drawn only on the selected item, and only while the list has focus.
      boolean isFocusedItem = getLayoutPosition() == currentPosition;
      roundRectLayout.setSelected(isFocusedItem && hasFocus);
    }

    @Override
    void applyTheme() {
      super.applyTheme();

      // Unlike the phone holder, this one always applies the corner radius and ignores the theme's
      // round-corners and border flags.
      int cornerRadiusPx = theme.map(Theme::getContentThumbRadius).orElse(0);
      int thumbWidthPx = theme.map(Theme::getAvatarThumbWidthPx).orElse(0);

      View itemLayout = itemView;
      ViewGroup.LayoutParams layoutParams = itemLayout.getLayoutParams();
      // A fixed width from the theme with wrap-content height. This changes the params object the
      // base applyTheme set margins on.
      layoutParams.width = thumbWidthPx;
      layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

      RoundRectLayout roundRectLayout = (RoundRectLayout)itemLayout;
      roundRectLayout.setCornerRadius(cornerRadiusPx);
    }
  }
}
