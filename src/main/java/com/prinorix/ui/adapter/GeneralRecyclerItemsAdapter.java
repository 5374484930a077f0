/*
 * Maps each content object in a list to one of many row layouts, then builds and binds the
 * matching view holder. A selector table keyed by object type, filled in the constructor, picks a
 * ViewHolderType from the object and the shared AdapterParameters. getItemViewType returns that
 * constant's ordinal, and onCreateViewHolder turns the ordinal back into the constant to build the
 * holder. The row at the data-set size is a footer that can fire a one-shot load-more callback.
 * Poll-choice rows send clicks through a local handler that tracks the focused row before passing
 * them to the outside listener.
 */
package com.prinorix.ui.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.CODESObject;
import com.prinorix.entity.CODESObject.ObjectType;
import com.prinorix.entity.cues.PollChoice;
import com.prinorix.ui.adapter.holder.BaseItemViewHolder;
import com.prinorix.ui.adapter.holder.BookDetailsViewHolder;
import com.prinorix.ui.adapter.holder.BookViewHolder;
import com.prinorix.ui.adapter.holder.CategoryViewHolder;
import com.prinorix.ui.adapter.holder.CharacterDetailsViewHolder;
import com.prinorix.ui.adapter.holder.CharacterViewHolder;
import com.prinorix.ui.adapter.holder.CommentViewHolder;
import com.prinorix.ui.adapter.holder.EpisodeDetailsViewHolder;
import com.prinorix.ui.adapter.holder.EpisodeViewHolder;
import com.prinorix.ui.adapter.holder.FooterViewHolder;
import com.prinorix.ui.adapter.holder.GameDetailsViewHolder;
import com.prinorix.ui.adapter.holder.GameViewHolder;
import com.prinorix.ui.adapter.holder.GridPostViewHolder;
import com.prinorix.ui.adapter.holder.HashTagViewHolder;
import com.prinorix.ui.adapter.holder.ImageViewHolder;
import com.prinorix.ui.adapter.holder.MarkupViewHolder;
import com.prinorix.ui.adapter.holder.NewsDetailsViewHolder;
import com.prinorix.ui.adapter.holder.NewsViewHolder;
import com.prinorix.ui.adapter.holder.NotificationViewHolder;
import com.prinorix.ui.adapter.holder.PollChoiceViewHolder;
import com.prinorix.ui.adapter.holder.PostViewHolder;
import com.prinorix.ui.adapter.holder.SimpleDetailsViewHolder;
import com.prinorix.ui.adapter.holder.SimpleViewHolder;
import com.prinorix.ui.adapter.holder.UserHeaderViewHolder;
import com.prinorix.ui.adapter.holder.UserStatsViewHolder;
import com.prinorix.ui.adapter.holder.UserViewHolder;
import com.prinorix.ui.adapter.holder.VideoCollectionViewHolder;

import java.util.EnumMap;
import java.util.Map;

public class GeneralRecyclerItemsAdapter extends BaseItemsAdapter {
    /**
     * Display options read by every selector and by holder creation; only newInstance sets them,
     * so they stay null between the private constructor and that assignment.
     */
    private AdapterParameters parameters;
    /**
     * One selector per object type that has a row layout; getItemViewType looks up the item's type
     * here, so a new object type needs an entry before its items can be shown.
     */
    private Map<ObjectType, ViewTypeSelector> typeSelectors = new EnumMap<>(ObjectType.class);
    private OnEventListener eventListener;

    /**
     * Private so instances come from newInstance, which also sets the listener and the parameters
     * that the selectors read.
     */
    private GeneralRecyclerItemsAdapter() {
        // Book, character, game and news use their details variant when the parameters ask for
        // details below, and the plain layout otherwise.
        typeSelectors.put(ObjectType.BOOK, (object, parameters) -> parameters.isShowDetailsBellow() ? ViewHolderType.BOOK_WITH_DETAILS : ViewHolderType.BOOK);
        typeSelectors.put(ObjectType.VIDEO, this::selectVideoViewType);
        typeSelectors.put(ObjectType.CHARACTER, (object, parameters) -> parameters.isShowDetailsBellow() ? ViewHolderType.CHARACTER_WITH_DETAILS : ViewHolderType.CHARACTER);
        typeSelectors.put(ObjectType.GAME, (object, parameters) -> parameters.isShowDetailsBellow() ? ViewHolderType.GAME_WITH_DETAILS : ViewHolderType.GAME);
        typeSelectors.put(ObjectType.NEWS, (object, parameters) -> parameters.isShowDetailsBellow() ? ViewHolderType.NEWS_WITH_DETAILS : ViewHolderType.NEWS);

        // These four object types share one plain or details layout, chosen by selectSimpleType.
        typeSelectors.put(ObjectType.COLLECTION, this::selectSimpleType);
        typeSelectors.put(ObjectType.PLAYLIST, this::selectSimpleType);
        typeSelectors.put(ObjectType.RADIO_STATION, this::selectSimpleType);
        typeSelectors.put(ObjectType.SHOW, this::selectSimpleType);

        typeSelectors.put(ObjectType.POST, this::selectPostType);
        typeSelectors.put(ObjectType.CATEGORY, (object, parameters) -> ViewHolderType.CATEGORY);
        typeSelectors.put(ObjectType.IMAGE, (object, parameters) -> ViewHolderType.IMAGE);
        // Links reuse the image layout.
        typeSelectors.put(ObjectType.LINK, (object, parameters) -> ViewHolderType.IMAGE);
        typeSelectors.put(ObjectType.USER, this::selectUserType);
        typeSelectors.put(ObjectType.NOTIFICATION, (object, parameters) -> ViewHolderType.NOTIFICATION);
        typeSelectors.put(ObjectType.COMMENT, (object, parameters) -> ViewHolderType.COMMENT);
        typeSelectors.put(ObjectType.HASHTAG, (object, parameters) -> ViewHolderType.HASHTAG);
        typeSelectors.put(ObjectType.MARKUP, (object, parameters) -> ViewHolderType.MARKUP);
        typeSelectors.put(ObjectType.CUE_PACKAGE_POLL_CHOICE, (object, parameters) -> ViewHolderType.CUE_POLL_CHOICE);
    }

    /**
     * The object's display type decides: "stats" is checked before "header", and any other display
     * type gets the plain user row.
     */
    private ViewHolderType selectUserType(CODESContentObject object, AdapterParameters parameters) {
        if (object.isDisplayType("stats"))
            return ViewHolderType.USER_STATS;
        else if (object.isDisplayType("header"))
            return ViewHolderType.USER_HEADER;
        else
            return ViewHolderType.USER;
    }

    private ViewHolderType selectSimpleType(CODESContentObject object, AdapterParameters parameters) {
        return parameters.isShowDetailsBellow() ? ViewHolderType.SIMPLE_WITH_DETAILS : ViewHolderType.SIMPLE;
    }

    private ViewHolderType selectPostType(CODESContentObject object, AdapterParameters parameters) {
        // Square thumbnails get the grid layout; any other thumbnail format gets the regular post
        // row.
        return object.getThumbnailFormat().is("square") ? ViewHolderType.GRID_POST_VIEW_HOLDER : ViewHolderType.POST;
    }

    /**
     * The checks run in order, so collection mode overrides the rest: with isInCollection and
     * isShowDetailsBellow both false, isShowEpisodeDetails false yields VIDEO and true yields
     * SIMPLE.
     */
    private ViewHolderType selectVideoViewType(CODESContentObject object, AdapterParameters parameters) {
        return parameters.isInCollection() ? ViewHolderType.VIDEO_COLLECTION_MODE :
                parameters.isShowDetailsBellow() ? ViewHolderType.VIDEO_WITH_DETAILS :
                        !parameters.isShowEpisodeDetails() ? ViewHolderType.VIDEO : ViewHolderType.SIMPLE;
    }

    @Override
    public int getItemViewType(int position) {
        // The position just past the data is the footer row and has no backing item; for 10 items,
        // position 10 is the footer.
        if (position == getDataSetSize())
            return ViewHolderType.FOOTER.ordinal();

        CODESContentObject object = getItem(position);
        // This ordinal is what onCreateViewHolder receives and indexes back into
        // ViewHolderType.values(), so both sides rely on the same enum order.
        return typeSelectors.get(object.getType()).selectViewType(object, parameters).ordinal();
    }

    public static GeneralRecyclerItemsAdapter newInstance(OnEventListener eventListener, AdapterParameters parameters) {
        GeneralRecyclerItemsAdapter instance = new GeneralRecyclerItemsAdapter();
        instance.eventListener = eventListener;
        instance.parameters = parameters;

        return instance;
    }

    @NonNull
    @Override
    public BaseItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Converts the ordinal from getItemViewType back to its constant; the scale flag is fixed
        // when the holder is created.
        BaseItemViewHolder holder = ViewHolderType.values()[viewType].createViewHolder(parent, parameters.isUseScaleFactor());
        // Poll-choice holders get a wrapper listener, so clicks go through onClickPollChoice to
        // update the focused row first, and checked-change and login-alert events are dropped.
        // Other holders use the outside listener directly.
        if (holder.getHolderType() == BaseItemViewHolder.HolderType.POLL_CHOICE) {
            holder.setOnEventListener(new OnEventListener() {
                @Override
                public void onClickObject(View view, CODESContentObject object) {
                    onClickPollChoice(view, object);
                }

                @Override
                public void onCheckedChangedObject(CompoundButton buttonView, boolean isChecked, CODESObject object) {
                }

                @Override
                public void showLoginAlert(String message, @StringRes int action) {
                }
            });
        } else {
            holder.setOnEventListener(eventListener);
        }
        holder.setUseWidescreen(parameters.isWideScreenMode());
        holder.setIsInAssets(parameters.isInAssets());
        return holder;
    }

    private void onClickPollChoice(View view, CODESContentObject object) {
        PollChoice choice = (PollChoice) object;
        // Only polls in "choices" mode track a focused row; in other modes the click is ignored
        // and never reaches the outside listener.
        if (!"choices".equals(choice.getPollMode())) {
            return;
        }
        // The old position is saved so both rows get rebound: the previous one to clear its
        // selected state, and the new one to show it.
        int lastFocusedPosition = selectedPosition;

        selectedPosition = getPosition(object);
        isFocusedRow = true;

        notifyItemChanged(lastFocusedPosition);
        notifyItemChanged(selectedPosition);

        eventListener.onClickObject(view, object);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseItemViewHolder holder, int position) {
        if (getItemViewType(position) == ViewHolderType.FOOTER.ordinal()) {
            FooterViewHolder footerHolder = (FooterViewHolder) holder;

            // Fires the load-more callback once and then drops it, so rebinding the footer cannot
            // call it again until a new listener is set. The footer sits at position 0 only when
            // there are no items, so an empty list never triggers loading here.
            if (isLoadMoreNeeded && onLoadMoreListener != null && position != 0) {
                onLoadMoreListener.onLoadMore();
                onLoadMoreListener = null;
            }

            // INVISIBLE hides the footer but keeps its space in the layout.
            footerHolder.itemView.setVisibility(!isLoadMoreNeeded ? View.INVISIBLE : View.VISIBLE);
        } else {
            // Selection and details are set on every bind because holders are recycled and would
            // otherwise keep another row's state.
            if (selectedPosition == position && isFocusedRow) {
                holder.setSelected(true);
                holder.showDetails(true);
            } else {
                holder.setSelected(false);
                holder.showDetails(false);
            }

            holder.update(position, getItem(position), getRow());
        }
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @java8.lang.FunctionalInterface
    interface ViewTypeSelector {
        ViewHolderType selectViewType(CODESContentObject object, AdapterParameters parameters);
    }

    /**
     * Each constant carries a constructor reference for its holder, and its ordinal doubles as the
     * RecyclerView view type.
     */
    private enum ViewHolderType {
        BOOK(BookViewHolder::new),
        VIDEO(EpisodeViewHolder::new),
        SIMPLE(SimpleViewHolder::new),
        CHARACTER(CharacterViewHolder::new),
        GAME(GameViewHolder::new),
        NEWS(NewsViewHolder::new),
        FOOTER(FooterViewHolder::new),
        POST(PostViewHolder::new),
        CATEGORY(CategoryViewHolder::new),
        IMAGE(ImageViewHolder::new),
        USER(UserViewHolder::new),
        USER_HEADER(UserHeaderViewHolder::new),
        USER_STATS(UserStatsViewHolder::new),
        MARKUP(MarkupViewHolder::new),
        NOTIFICATION(NotificationViewHolder::new),
        COMMENT(CommentViewHolder::new),
        HASHTAG(HashTagViewHolder::new),
        GRID_POST_VIEW_HOLDER(GridPostViewHolder::new),
        CUE_POLL_CHOICE(PollChoiceViewHolder::new),
        BOOK_WITH_DETAILS(BookDetailsViewHolder::new),
        VIDEO_WITH_DETAILS(EpisodeDetailsViewHolder::new),
        SIMPLE_WITH_DETAILS(SimpleDetailsViewHolder::new),
        CHARACTER_WITH_DETAILS(CharacterDetailsViewHolder::new),
        GAME_WITH_DETAILS(GameDetailsViewHolder::new),
        NEWS_WITH_DETAILS(NewsDetailsViewHolder::new),
        VIDEO_COLLECTION_MODE(VideoCollectionViewHolder::new);

        private final ViewHolderCreator viewHolderCreator;

        ViewHolderType(ViewHolderCreator viewHolderCreator) {
            this.viewHolderCreator = viewHolderCreator;
        }

        BaseItemViewHolder createViewHolder(ViewGroup parent, boolean useScaleFactor) {
            return viewHolderCreator.create(parent, useScaleFactor);
        }

        @java8.lang.FunctionalInterface
        interface ViewHolderCreator {
            BaseItemViewHolder create(ViewGroup parent, boolean useScaleFactor);
        }
    }

    public interface OnEventListener {
        void onClickObject(View view, CODESContentObject object);

        void onCheckedChangedObject(CompoundButton buttonView, boolean isChecked, CODESObject object);

        void showLoginAlert(String data, @StringRes int what);
    }
}
