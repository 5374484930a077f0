/*
 * Android TV version of the suggested-items list shown on an asset detail screen. After each of
 * its three loaders finishes (show assets, playlist or content), it posts a RowsDataUpdatedEvent
 * and reapplies the selection state from the root view's focus. Content loads also push the
 * selected item's title and description to the parent footer through an UpdateAssetsFooterEvent. A
 * long press toggles the favorite state of a selected video and goes to the "profile" nav target
 * for anything else. Two flags read once in onCreate control the footer's season/episode prefix
 * and whether favorites can be changed.
 */
package com.prinorix.ui.assets.lists;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.CODESObject;
import com.prinorix.entity.Show;
import com.prinorix.entity.Video;
import com.prinorix.event.tv.RowsDataUpdatedEvent;
import com.prinorix.event.tv.UpdateAssetsFooterEvent;
import com.prinorix.manager.AnalyticsManager;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.network.ContentResponseContainer;
import com.prinorix.network.ResponseContainer;
import com.prinorix.network.content.ExtendedPlaylistContent;
import com.prinorix.network.content.ShowAssetsContent;
import com.prinorix.ui.adapter.BaseItemsAdapter;

import java8.util.Optional;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class TVAssetsWithSuggestedListFragment extends AssetsWithSuggestedListFragment {

    /**
     * Read once in onCreate. When true, footer titles of Video items get an "S<season>E<episode> -
     * " prefix.
     */
    protected boolean showSeasonEpisodeNum;

    /**
     * When false, a long press on a video does nothing, because addRemoveFavorites checks this
     * flag before doing anything.
     */
    protected boolean favoritesEnabled;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If no theme is present, the prefix is off.
        showSeasonEpisodeNum = theme.map(Theme::isShowSeasonEpisodeNum).orElse(false);
        // If no constants are present, favorites are off.
        favoritesEnabled = constants.map(c -> c.isFavoritesEnabled(false)).orElse(false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Focus is tracked on the root view instead of the list. The root view's listener passes
        // its focus state to updateSelectedView.
        recyclerView.setFocusable(false);
        view.setOnFocusChangeListener((v, active) -> updateSelectedView(active));
    }

    @Override
    protected void onShowAssetsLoaded(ResponseContainer<ShowAssetsContent> assets) {
        super.onShowAssetsLoaded(assets);
        // In this document, BaseShowAssetsFragment.onUpdateRowsLayout handles this event and
        // reflows the rows layout after a debounce.
        EventBus.getDefault().post(new RowsDataUpdatedEvent());
        // getView() is null if the view was destroyed before the response arrived, so the
        // selection update is skipped then.
        if (getView() != null) updateSelectedView(getView().isFocused());
    }

    @Override
    protected void onPlaylistLoaded(ResponseContainer<ExtendedPlaylistContent> assets) {
        super.onPlaylistLoaded(assets);
        EventBus.getDefault().post(new RowsDataUpdatedEvent());
        if (getView() != null) updateSelectedView(getView().isFocused());
    }

    @Override
    protected void onContentLoaded(ContentResponseContainer<CODESObject> items) {
        super.onContentLoaded(items);
        EventBus.getDefault().post(new RowsDataUpdatedEvent());
        if (getView() != null) {
            updateSelectedView(getView().isFocused());
            // Only content loads refresh the parent footer. Show and playlist loads leave it as it
            // is.
            updateParentFooter();
        }
    }

    @Override
    public void updateParentFooter() {
        Timber.tag("Key").d("updateParentFooter %s", adapter != null);
        if (adapter != null) {
            // The cast assumes the adapter is a BaseItemsAdapter. With no selected item, no event
            // is posted and the footer keeps its old text.
            Optional.ofNullable(((BaseItemsAdapter) adapter).getSelectedItem()).ifPresent(item -> {
                String title = item.getName();
                if (showSeasonEpisodeNum && item instanceof Video) {
                    Video episode = (Video) item;
                    if (episode.getSeasonNum() != null && episode.getEpisodeNum() != null) {
                        // Example: season 2, episode 5, name "Pilot" gives "S2E5 - Pilot". If
                        // either number is null, the plain name is kept.
                        title = String.format("S%sE%s - %s", episode.getSeasonNum(), episode.getEpisodeNum(), title);
                    }
                }
                // The 4K tag goes on after the season prefix, so the example becomes "(4K) S2E5 -
                // Pilot".
                if (item instanceof Video) {
                    if (((Video) item).isSupport4K()) title = "(4K) " + title;
                } else if (item instanceof Show) {
                    if (((Show) item).isSupport4K()) title = "(4K) " + title;
                }
                // Received on the main thread by BaseShowAssetsFragment.onFooterUpdate, which
                // writes both texts into the TV footer.
                EventBus.getDefault().post(new UpdateAssetsFooterEvent(title, item.getDescription()));
            });
        }
    }

    @Override
    public boolean onElementActionLongPress(View view) {
        // This is null when nothing is selected, and then the profile redirect branch runs.
        CODESContentObject item = ((BaseItemsAdapter) adapter).getSelectedItem();
        // The cast to Video relies on every item of type VIDEO being a Video instance.
        if (item != null && item.getType() == CODESObject.ObjectType.VIDEO) {
            addRemoveFavorites((Video) item);
        } else {
            redirectToNav("profile");
        }
        // Returns true in every case, so the long press is always consumed.
        return true;
    }

    private void addRemoveFavorites(Video item) {
        if (favoritesEnabled) {
            // An empty token counts as signed out. The add event is logged and a login prompt is
            // shown instead of changing favorites.
            if (TextUtils.isEmpty(App.getInstance().getToken())) {
                AnalyticsManager.logEventWithUserState(R.string.event_selected_add_favorite);
                showLoginAlert(getString(R.string.favorite_mark_description), R.string.event_favorite);

            } else {
                Timber.d("position: %s", ((BaseItemsAdapter) adapter).getSelectedItemPosition());

                // The current isFavorite flag decides the direction. A favorite is removed by
                // primary id; otherwise the whole item is added.
                if (item.isFavorite()) {
                    AnalyticsManager.logEventWithUserState(R.string.event_selected_remove_favorite);
                    App.graph().localContentManager().deleteFavorite(item.getPrimaryId());
                } else {
                    AnalyticsManager.logEventWithUserState(R.string.event_selected_add_favorite);
                    App.graph().localContentManager().addFavorite(item);
                }
                // The adapter rebinds the selected position so that row can show its new favorite
                // state.
                adapter.notifyItemChanged(((BaseItemsAdapter) adapter).getSelectedItemPosition());
            }
        }
    }
}
