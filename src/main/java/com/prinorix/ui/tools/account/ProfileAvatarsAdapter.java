/*
 * Feeds a grid of avatar thumbnails, with an optional footer row that asks for the next page.
 * setLoadMoreNeeded turns the footer on and gives it a one-shot listener. clear and addAllItems
 * change the backing list, and the caller then notifies the adapter. Item holders come from the
 * overridable createViewHolder, so a subclass can supply its own holder while binding and the
 * footer logic stay the same. Every item holder styles itself from the configured theme as it is
 * built.
 */
package com.prinorix.ui.tools.account;

import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.entity.Avatar;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.ui.manager.ImageManager;
import com.prinorix.ui.view.custom.RoundRectLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import java8.util.Optional;

public class ProfileAvatarsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  interface OnLoadMoreListener {
    void onLoadMore();
  }

  interface OnAvatarItemClickListener {
    void onAvatarClick(Avatar avatar);
  }

  private static final int VIEW_TYPE_ITEM = 1;
  private static final int VIEW_TYPE_FOOTER = 2;

  /**
   * When true, getItemCount counts one extra position, at index dataSet.size(), for the footer.
   */
  private boolean isLoadMoreNeeded = false;

  protected OnAvatarItemClickListener listener;
  /**
   * Protected so the TV subclass can check selection bounds against the real avatar count, without
   * the footer.
   */
  protected List<Avatar> dataSet = new ArrayList<>();
  private OnLoadMoreListener onLoadMoreListener;

  public ProfileAvatarsAdapter(@Nullable OnAvatarItemClickListener listener) {
    this.listener = listener;
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
    if (viewType == VIEW_TYPE_ITEM) {
      // The inflated root is cast to RoundRectLayout in the holder constructor, so
      // avatar_list_item must have a RoundRectLayout as its root.
      BaseAvatarViewHolder viewHolder = createViewHolder(LayoutInflater.from(parent
          .getContext())
          .inflate(R.layout.avatar_list_item, parent, false));
      viewHolder.setOnClickListener(listener);
      return viewHolder;
    }
    return new FooterViewHolder(LayoutInflater.from(parent.getContext())
        .inflate(R.layout.layout_footer, parent, false));
  }

  /**
   * Factory hook that a subclass overrides to change the holder type for avatar rows. The footer
   * holder is still built here.
   */
  protected BaseAvatarViewHolder createViewHolder(View itemView) {
    return new AvatarViewHolder(itemView);
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    if (getItemViewType(position) == VIEW_TYPE_FOOTER) {
      FooterViewHolder footerHolder = (FooterViewHolder) holder;
      // The load-more callback fires at most once per setLoadMoreNeeded call. Clearing it stops
      // rebinds of the footer, for example while scrolling, from asking for the same page again.
      if (isLoadMoreNeeded && onLoadMoreListener != null) {
        onLoadMoreListener.onLoadMore();
        onLoadMoreListener = null;
      }
      // INVISIBLE, not GONE, keeps the footer's space in the layout while it is hidden.
      footerHolder.itemView.setVisibility(isLoadMoreNeeded ? View.VISIBLE : View.INVISIBLE);
    } else if (getItemViewType(position) == VIEW_TYPE_ITEM) {
      Avatar avatar = getItem(position);
      ((BaseAvatarViewHolder) holder).update(avatar);
    }
  }

  @Override
  public int getItemCount() {
    return isLoadMoreNeeded ? (dataSet.size() + 1) :
        dataSet.size();
  }

  @Override
  public int getItemViewType(int position) {
    // The only position equal to the data size is the footer, and it exists only when
    // isLoadMoreNeeded adds it to the count.
    if (position == dataSet.size()) {
      return VIEW_TYPE_FOOTER;
    }
    return VIEW_TYPE_ITEM;
  }

  /**
   * No change notification is sent here or in addAllItems. The caller has to notify the adapter
   * after changing the data.
   */
  public void clear() {
    dataSet.clear();
  }

  public void addAllItems(Collection<Avatar> collection) {
    dataSet.addAll(collection);
  }

  /**
   * Returns null for any index outside the avatar list, including the footer position and -1.
   */
  public Avatar getItem(int position) {
    if (position >= 0 && position < dataSet.size()) {
      return dataSet.get(position);
    }
    return null;
  }

  public void setLoadMoreNeeded(boolean isLoadMoreNeeded, OnLoadMoreListener onLoadMoreListener) {
    this.isLoadMoreNeeded = isLoadMoreNeeded;
    this.onLoadMoreListener = onLoadMoreListener;
  }

  public int size() {
    return dataSet.size();
  }

  private static class FooterViewHolder extends RecyclerView.ViewHolder {

    FooterViewHolder(View v) {
      super(v);
      ProgressBar progress = v.findViewById(R.id.progress);
      if (progress != null) {
        // Multiplying by black zeroes every channel, and adding 0xFFFFFF then paints the spinner
        // white.
        progress.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(Color.BLACK, 0xFFFFFF));
        progress.setVisibility(View.VISIBLE);
      }
    }
  }

  protected abstract static class BaseAvatarViewHolder extends RecyclerView.ViewHolder {

    Optional<Theme> theme;
    protected ImageManager imageManager;
    private final int edgeMarginPx;
    protected ImageView image;
    protected RoundRectLayout roundRectLayout;
    protected OnAvatarItemClickListener clickListener;

    /**
     * applyTheme runs at the end of this constructor, so overrides in subclasses run before their
     * own constructor bodies. They can rely only on the fields set above it.
     */
    BaseAvatarViewHolder(View itemView) {
      super(itemView);
      roundRectLayout = (RoundRectLayout)itemView;
      theme = ConfigurationManager.getTheme();
      imageManager = App.graph().imageManager();
      edgeMarginPx = theme.map(Theme::getEdgeMarginPx).orElse(0);
      image = itemView.findViewById(R.id.ivAvatar);
      applyTheme();
    }

    void applyTheme() {
      // Each item gets half the theme edge margin on all sides, so two neighbors end up one full
      // margin apart. For example, an edge margin of 20 gives 10 px per side and a 20 px gap.
      int mediumEdgeMarginPx = edgeMarginPx / 2;
      // Margins and the 1:1 aspect ratio are applied only when the params already come from a
      // RecyclerView, as they do when inflated against the RecyclerView parent.
      if (itemView.getLayoutParams() instanceof RecyclerView.LayoutParams) {
        ((RecyclerView.LayoutParams)itemView.getLayoutParams())
            .setMargins(mediumEdgeMarginPx,
                mediumEdgeMarginPx,
                mediumEdgeMarginPx,
                mediumEdgeMarginPx);
        ((RoundRectLayout)itemView).setAspectRatio(1.0d);
      }
    }

    public void update(Avatar avatar) {
      if (image != null) {
        imageManager.displayImageWithPlaceholder(avatar.getThumbnailUrl(), image, R.drawable.avatar_list_placeholder);
      }
    }

    public void setOnClickListener(OnAvatarItemClickListener listener) {
      clickListener = listener;
    }
  }

  private static class AvatarViewHolder extends BaseAvatarViewHolder {
    public AvatarViewHolder(View itemView) {
      super(itemView);
    }

    @Override
    public void update(Avatar avatar) {
      super.update(avatar);
      // The click listener is set again on every bind so it captures the avatar now shown. Without
      // this, a recycled holder would report the avatar it showed before.
      itemView.setOnClickListener(v -> {
        if (clickListener != null) {
          clickListener.onAvatarClick(avatar);
        }
      });
    }

    @Override
    void applyTheme() {
      super.applyTheme();
      // Corner radius and border are applied only when the theme turns them on. With no theme,
      // both stay off.
      boolean isRoundCorners = theme.map(Theme::isRoundCorners).orElse(false);
      int cornersRadiusPx = theme.map(Theme::getContentThumbRadius).orElse(0);
      boolean hasBorder = theme.map(Theme::isContentBorderEnabled).orElse(false);
      int borderColor = theme.map(Theme::getContentBorderColor).orElse(0);
      int borderThicknessPx = theme.map(Theme::getContentBorderThicknessPx).orElse(0);

      if (isRoundCorners) {
        ((RoundRectLayout)itemView).setCornerRadius(cornersRadiusPx);
      }
      if (hasBorder) {
        ((RoundRectLayout)itemView).setBorderPx(borderColor, borderThicknessPx);
      }
    }
  }
}
