/*
 * Shows a fixed share menu in a RecyclerView: one header row with an image and a title, followed
 * by six tappable share options. The constructor fills the list once with the header first, and
 * getItemViewType depends on that order by treating position 0 as the header and every other
 * position as an option row. onCreateViewHolder picks the layout and holder from that type, and
 * onBindViewHolder hands the item to the holder's update. Both holders read theme colours, margins
 * and fonts once, when they are built, through their shared base holder. Taps on option rows go to
 * an optional listener and are dropped when none was given.
 */
package com.prinorix.ui.adapter;

import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.utils.CODESViewUtils;
import com.prinorix.utils.FontManager;
import com.prinorix.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import java8.util.Optional;

public class SharingAdapter extends RecyclerView.Adapter<SharingAdapter.BaseViewHolder> {

    /**
     * Filled only in the constructor; index 0 must stay the HeaderShareItem, because position 0 is
     * bound to HeaderViewHolder, which casts its item to that class.
     */
    private List<ShareItem> items = new ArrayList<>();

    /**
     * Wraps the nullable constructor argument so the click handlers can call ifPresent instead of
     * checking for null.
     */
    private Optional<OnClickShareItemListener> onClickItemListener;

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    /**
     * The header title resource is later used as a format string with the app name as its
     * argument; see HeaderViewHolder.update.
     */
    public SharingAdapter(@Nullable OnClickShareItemListener listener) {
        items.add(new HeaderShareItem(R.drawable.share_icon, R.string.share_header_title));
        items.add(new ShareItem(ItemType.EMAIL, R.string.share_email));
        items.add(new ShareItem(ItemType.MESSAGE, R.string.share_message));
        items.add(new ShareItem(ItemType.COPY, R.string.share_copy_link));
        items.add(new ShareItem(ItemType.FACEBOOK, R.string.share_facebook));
        items.add(new ShareItem(ItemType.WHATSAPP, R.string.share_whatsapp));
        items.add(new ShareItem(ItemType.OTHER, R.string.share_more));
        onClickItemListener = Optional.ofNullable(listener);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The default label falls through to the option-row case, so any unknown view type gets
        // the option layout.
        switch (viewType) {
            case TYPE_HEADER: {
                View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share_header, parent, false);
                return new HeaderViewHolder(headerView);
            }

            default:
            case TYPE_ITEM: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share, parent, false);
                return new ViewHolder(view);
            }

        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        ShareItem item = items.get(position);
        holder.update(item);
        // Only option rows get a listener; setting it on every bind replaces the listener left
        // from a previous binding, so a recycled row reports its current item and the position it
        // was bound at.
        if (getItemViewType(position) == TYPE_ITEM)
            holder.itemView.setOnClickListener(v -> onClickItemListener.ifPresent(listener -> listener.onClickShareItem(item, position)));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position except 0 is an option row, matching the list order built in the
        // constructor.
        return position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    public enum ItemType {
        HEADER, EMAIL, MESSAGE, COPY, FACEBOOK, WHATSAPP, OTHER
    }

    public static class ShareItem {
        @StringRes
        private final int title;
        private final ItemType type;

        public ShareItem(ItemType type, @StringRes int title) {
            this.title = title;
            this.type = type;
        }

        @StringRes
        public int getTitle() {
            return title;
        }

        public ItemType getType() {
            return type;
        }
    }

    /**
     * Adds a drawable to the base item; its type is always HEADER.
     */
    public static class HeaderShareItem extends ShareItem {

        private int image;

        public HeaderShareItem(@DrawableRes int image, @StringRes int title) {
            super(ItemType.HEADER, title);
            this.image = image;
        }

        public int getImage() {
            return image;
        }
    }

    /**
     * Basic viewholder, providing base layout, information and actions.
     */
    public static class ViewHolder extends BaseViewHolder {
        /**
         * Styles the row once at creation: primary font in the theme text colour, the app colour
         * as background, and margins of the full edge margin on the sides and half of it above and
         * below (integer division, so 15 px gives 15/7/15/7).
         */
        ViewHolder(View itemView) {
            super(itemView);
            FontManager.Font font = App.graph().fontManager().getPrimaryFont();
            int appColor = theme.map(Theme::getAppColor).orElse(0);
            Utils.applyFont(nameView, font, textColor);
            itemView.setBackgroundColor(appColor);
            CODESViewUtils.setMargins(itemView, edgeMarginPx, edgeMarginPx / 2, edgeMarginPx, edgeMarginPx / 2);
        }

        @Override
        public void update(ShareItem item) {
            // The title is a string resource id, so the text is resolved from resources here.
            nameView.setText(item.getTitle());
        }
    }

    /**
     * Header viewholder, showing the share image and title.
     */
    public static class HeaderViewHolder extends BaseViewHolder {
        /**
         * Read once per holder and passed as the argument of the header title's format string.
         */
        private final String appName;
        private final ImageView imageView;

        HeaderViewHolder(View itemView) {
            super(itemView);
            appName = itemView.getContext().getString(R.string.app_name);
            FontManager.Font font = App.graph().fontManager().getSecondaryFont();
            imageView = itemView.findViewById(R.id.imageView);
            Utils.applyFont(nameView, font, textColor);
            CODESViewUtils.setMargins(nameView, edgeMarginPx);
        }

        @Override
        public void update(ShareItem item) {
            // A plain ShareItem reaching this holder would throw ClassCastException; only the item
            // at index 0 is a HeaderShareItem.
            HeaderShareItem headerItem = (HeaderShareItem) item;
            imageView.setImageResource(headerItem.getImage());
            nameView.setText(itemView.getContext().getString(headerItem.getTitle(), appName));
        }
    }

    public static abstract class BaseViewHolder extends RecyclerView.ViewHolder {

        /**
         * Read when the holder is created; without a theme, text colour and edge margin fall back
         * to 0.
         */
        Optional<Theme> theme = ConfigurationManager.getTheme();
        @ColorInt
        int textColor = theme.map(Theme::getTextColor).orElse(0);
        int edgeMarginPx = theme.map(Theme::getEdgeMarginPx).orElse(0);

        AppCompatTextView nameView;

        BaseViewHolder(View itemView) {
            super(itemView);
            // Both item_share and item_share_header must contain a titleView, since every holder
            // writes its text there.
            nameView = itemView.findViewById(R.id.titleView);
        }

        public abstract void update(ShareItem item);
    }

    /**
     * Interface for callback on clicked share item.
     */
    public interface OnClickShareItemListener {
        /**
         * The position is the one the row had when it was last bound.
         */
        void onClickShareItem(ShareItem item, int position);
    }
}
