/*
 * Shows a list of name strings as a row of items that are moved through with left/right navigation
 * instead of touch. Callers pass the names in with update, then move the selection with
 * setSelectedItemPosition, moveLeft or moveRight. Each selection change redraws the old and new
 * rows and reports the new name to the optional listener. The selection index and the focus flag
 * are shared with the view holders through onBindViewHolder. Only the selected row, and only while
 * the list has focus, is drawn in the highlight color.
 */
package com.prinorix.ui.tools.account;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.utils.Utils;

import java.util.Collections;
import java.util.List;

import java8.util.Optional;

public class NamesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements NavigableAdapter {

  private Context context;
  /**
   * Starts as an empty list, so getItemCount is 0 until update is called. The list passed to
   * update is stored as given, not copied.
   */
  private List<String> names;

  private boolean hasFocus = false;

  /**
   * Index of the selected name. It starts at 0 and is not reset when update replaces the list.
   */
  private int currentPosition = 0;

  private OnPositionChangedListener positionChangedListener;

  public NamesAdapter(Context context) {
    this.context = context;
    this.names = Collections.emptyList();
  }

  public void setPositionChangedListener(OnPositionChangedListener positionChangedListener) {
    this.positionChangedListener = positionChangedListener;
  }

  /**
   * Redraws every row. The current selection index is kept as it is.
   */
  public void update(List<String> names) {
    this.names = names;
    notifyDataSetChanged();
  }

  @Override
  public boolean setFirstSelectedItemIfNecessary() {
    if (currentPosition == 0) {
      setSelectedItemPosition(1);
      return true;
    }
    return false;
  }

  /**
   * Indexes outside [0, getItemCount()) are rejected with false and cause no redraw or callback.
   * The old row and the new row are both notified, so the old row loses its highlight and the new
   * one gains it.
   */
  public boolean setSelectedItemPosition(int newPosition) {
    if (newPosition >= 0 && newPosition < getItemCount()) {
      int oldPosition = currentPosition;
      currentPosition = newPosition;
      notifyItemChanged(oldPosition);
      notifyItemChanged(currentPosition);
      if (positionChangedListener != null) {
        positionChangedListener.onPositionChanged(getName(currentPosition));
      }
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
    return currentPosition + 1 < getItemCount();
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View v = LayoutInflater.from(context)
        .inflate(R.layout.item_row_name, parent, false);
    return new NameHolder(v);
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    ((NameHolder)holder).bind(getName(position), isSelectedItem(position), hasFocus);
  }

  private boolean isSelectedItem(int position) {
    return currentPosition == position;
  }

  private String getName(int position) {
    return names.get(position);
  }

  @Override
  public int getItemCount() {
    return names.size();
  }

  /**
   * Builds a color state list so the text color follows the view's selected state: the theme's
   * secondary color when selected, and the theme's text color otherwise. Missing theme values fall
   * back to color 0.
   */
  private class NameHolder extends RecyclerView.ViewHolder {

    Optional<Theme> theme;
    private TextView tvName;

    private NameHolder(View itemView) {
      super(itemView);
      theme = ConfigurationManager.getTheme();
      int defaultTextColor = theme.map(Theme::getTextColor).orElse(0);
      int selectedTextStateColor = theme.map(Theme::getAppSecondaryColor).orElse(0);

      tvName = itemView.findViewById(R.id.txt_name);
      Utils.applyFont(tvName, App.graph().fontManager().getSecondaryFont());

      int[][] states = new int[][] {
          new int[]{android.R.attr.state_selected},
          new int[]{}
      };
      int[] colors = new int[] {
          selectedTextStateColor,
          defaultTextColor
      };
      tvName.setTextColor(new ColorStateList(states, colors));
      ViewGroup.LayoutParams params = tvName.getLayoutParams();
      // Each name cell is 15% of the full screen width. On a screen 1920 px wide this gives
      // (int)(1920 × 0.15) = 288 px.
      params.width = (int) (Resources.getSystem().getDisplayMetrics().widthPixels * 0.15);
    }

    /**
     * The text shows as selected only when the row is the current one and the list has focus.
     * Otherwise it stays in the default color.
     */
    private void bind(String name, boolean isSelected, boolean hasFocus) {
      tvName.setSelected(isSelected && hasFocus);
      tvName.setText(name);
    }
  }

  public interface OnPositionChangedListener {
    void onPositionChanged(String text);
  }

}
