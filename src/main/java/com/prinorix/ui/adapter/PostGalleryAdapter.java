/*
 * Shows device media thumbnails in a grid and lets the user pick a numbered selection of them.
 * Binding finds a thumbnail path, either stored on the item or looked up through MediaHelper by
 * content-provider id, and stores it back on the item. The selected list keeps the order of
 * clicks, which gives each badge its number, and caps how many images or videos can be picked.
 * Callers read the result with getSelectedItems.
 */
package com.prinorix.ui.adapter;

import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.entity.gallery.MediaItem;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.utils.DialogUtils;
import com.prinorix.utils.DrawableUtils;
import com.prinorix.utils.MediaHelper;
import com.prinorix.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import java8.util.Optional;

public class PostGalleryAdapter extends RecyclerView.Adapter<PostGalleryAdapter.ViewHolder> {
    private static final int MAX_SELECTED_IMAGES = 4;
    private static final int MAX_SELECTED_VIDEOS = 1;

    private List<MediaItem> items = new ArrayList<>();
    private MediaHelper fileUtils;
    /**
     * Insertion order is the badge order: the first picked item shows 1, the second shows 2.
     */
    private List<MediaItem> selectedItems = new ArrayList<>();

    public PostGalleryAdapter() {
        fileUtils = new MediaHelper();
    }

    public void updateItems(List<MediaItem> items) {
        this.items.clear();
        this.items.addAll(items);
        // The selection is cleared along with the items, so no pick refers to an item that is
        // gone.
        selectedItems.clear();

        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post_gallery, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MediaItem item = items.get(position);
        String path = item.getThumbnailUri();
        if (!TextUtils.isEmpty(path)) {
            updateImage(holder, position, path, item.getOrientation());
        } else if (item.getContentProviderId() != -1){
            if (item.isVideo()) {
                fileUtils.getVideoThumbnailPath(holder.itemView.getContext(), item.getContentProviderId(), thumbnailPath -> updateImage(holder, position, thumbnailPath, item.getOrientation()));
            } else {
                fileUtils.getImageThumbnailPath(holder.itemView.getContext(), item.getContentProviderId(), thumbnailPath -> updateImage(holder, position, thumbnailPath, item.getOrientation()));
            }
        }
        if (selectedItems.contains(item)) {
            holder.selectedView.setVisibility(View.VISIBLE);
            holder.selectedView.setText(String.valueOf(selectedItems.indexOf(item) + 1));
        } else {
            holder.selectedView.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(view -> {
            MediaItem clickedItem = items.get(position);

            // Removing a pick renumbers every later pick, so the whole list is rebound; adding
            // gives the new item the last number, so only its row changes.
            if (selectedItems.contains(clickedItem)) {
                selectedItems.remove(clickedItem);
                notifyDataSetChanged();
            } else {
                // Both limits compare against the total selection of any kind. With one image
                // already picked, a video is refused because 1 reaches MAX_SELECTED_VIDEOS, while
                // an image is refused only once four items are picked.
                if (item.isVideo() && selectedItems.size() >= MAX_SELECTED_VIDEOS) {
                    DialogUtils.showShortToast(view.getContext(), view.getContext().getResources().getQuantityString(R.plurals.warning_limit_videos, MAX_SELECTED_VIDEOS, MAX_SELECTED_VIDEOS));
                    return;
                } else if (!item.isVideo() && selectedItems.size() >= MAX_SELECTED_IMAGES) {
                    DialogUtils.showShortToast(view.getContext(), view.getContext().getResources().getQuantityString(R.plurals.warning_limit_images, MAX_SELECTED_IMAGES, MAX_SELECTED_IMAGES));
                    return;
                }
                selectedItems.add(clickedItem);
                notifyItemChanged(position);
            }
        });
    }

    /**
     * Returns the list the adapter itself keeps, so it reflects later clicks and is emptied by
     * updateItems.
     */
    public List<MediaItem> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Storing the resolved path on the item lets later binds skip the lookup; an empty path shows
     * the placeholder instead.
     */
    private void updateImage(@NonNull ViewHolder holder, int position, String path, int orientation) {
        if (!TextUtils.isEmpty(path)) {
            items.get(position).setThumbnailUri(path);

            App.graph().imageManager().displayLocalThumbnailImage(
                    path,
                    orientation,
                    holder.imageView);
        } else {
            holder.imageView.setImageResource(R.drawable.placeholder);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        Optional<Theme> theme = ConfigurationManager.getTheme();
        ImageView imageView;
        TextView selectedView;
        @ColorInt
        private final int textColor = theme.map(Theme::getTextColor).orElse(Color.TRANSPARENT);
        @ColorInt
        private final int appColor = theme.map(Theme::getAppColor).orElse(Color.TRANSPARENT);

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.thumbnailImageView);
            selectedView = itemView.findViewById(R.id.selectedView);

            // The background contrasts with the theme text colour: white behind dark text, black
            // otherwise.
            itemView.setBackgroundColor(Utils.isDark(textColor) ? Color.WHITE : Color.BLACK);
            int radius = Utils.convertDpToPixels(5.0f);
            // The count badge is a rounded shape with a 5 dp radius, filled with the app colour at
            // half alpha.
            selectedView.setBackground(DrawableUtils.getRoundDrawable(Utils.adjustAlpha(appColor, 0.5f), 0.0f, radius, appColor));
            Utils.applyFont(selectedView, App.graph().fontManager().getPrimaryFont());
            selectedView.setTextColor(Color.WHITE);
            selectedView.setTextSize(32f);
        }
    }
}
