/*
 * TV variant of the asset list. After each kind of load finishes, it posts RowsDataUpdatedEvent
 * and re-syncs the selected item with the fragment's current focus. It publishes the selected
 * item's title and description to a footer through UpdateAssetsFooterEvent. A long press toggles
 * the favorite state of a selected video, while any other selection navigates to the profile
 * screen. Flags read in onCreate control the season and episode prefix in the footer and whether
 * favorites can be toggled.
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

public class TVAssetsListFragment extends AssetsListFragment {

    protected boolean showSeasonEpisodeNum;
    protected boolean favoritesEnabled;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showSeasonEpisodeNum = theme.map(Theme::isShowSeasonEpisodeNum).orElse(false);
        // Favorites count as disabled when no constants are configured.
        favoritesEnabled = constants.map(constants -> constants.isFavoritesEnabled(false)).orElse(false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The RecyclerView itself does not take focus. Focus changes on the fragment's root view
        // are forwarded to updateSelectedView instead.
        recyclerView.setFocusable(false);
        view.setOnFocusChangeListener((view1, focused) -> updateSelectedView(focused));
    }

    @Override
    protected void onShowAssetsLoaded(ResponseContainer<ShowAssetsContent> responseContainer) {
        super.onShowAssetsLoaded(responseContainer);
        // The event is posted after super has processed the response. The getView check skips
        // selection updates when the response arrives after the view is gone.
        EventBus.getDefault().post(new RowsDataUpdatedEvent());

        if (getView() != null) {
            updateSelectedView(getView().isFocused());
        }
    }

    @Override
    protected void onPlaylistLoaded(ResponseContainer<ExtendedPlaylistContent> responseContainer) {
        super.onPlaylistLoaded(responseContainer);
        EventBus.getDefault().post(new RowsDataUpdatedEvent());

        if (getView() != null) {
            updateSelectedView(getView().isFocused());
        }
    }

    @Override
    protected void onContentLoaded(ContentResponseContainer<CODESObject> responseContainer) {
        super.onContentLoaded(responseContainer);
        EventBus.getDefault().post(new RowsDataUpdatedEvent());

        if (getView() != null) {
            updateSelectedView(getView().isFocused());
        }
    }

    @Override
    public void updateParentFooter() {
        Timber.tag("Key").d("updateParentFooter %s", adapter != null);
        if (adapter != null) {
            // With no selected item, no event is posted and the footer keeps its previous text.
            Optional.ofNullable(((BaseItemsAdapter) adapter).getSelectedItem()).ifPresent(object -> {
                String footerTitle = object.getName();

                // The prefix is added only when the flag is on and both numbers are present. For
                // example, season 2, episode 5 of "Pilot" becomes "S2E5 - Pilot".
                if (showSeasonEpisodeNum
                        && object instanceof Video
                        && ((Video) object).getSeasonNum() != null
                        && ((Video) object).getEpisodeNum() != null ) {
                    Video video = (Video) object;
                    footerTitle = "S" + video.getSeasonNum() + "E" + video.getEpisodeNum() + " - " + footerTitle;
                }

                // The 4K tag goes before any prefix, giving "(4K) S2E5 - Pilot". Shows can get the
                // tag but never the season prefix.
                if (object instanceof Video && ((Video)object).isSupport4K()) {
                    footerTitle = "(4K) " + footerTitle;
                } else if (object instanceof Show && ((Show)object).isSupport4K()) {
                    footerTitle = "(4K) " + footerTitle;
                }

                EventBus.getDefault().post(new UpdateAssetsFooterEvent(footerTitle, object.getDescription()));
            });
        }
    }

    @Override
    public boolean onElementActionLongPress(View view) {
        // The cast assumes the adapter is a BaseItemsAdapter.
        CODESContentObject object = ((BaseItemsAdapter) adapter).getSelectedItem();
        // Having no selection or a non-video selection leads to the profile screen. The press is
        // always reported as consumed.
        if (object != null && object.getType() == CODESObject.ObjectType.VIDEO) {
            addRemoveFavorites((Video) object);
        } else {
            redirectToNav("profile");
        }
        return true;
    }

    private void addRemoveFavorites(Video video) {
        // With favorites disabled, nothing happens, yet the long press still counts as handled.
        if (favoritesEnabled) {
            // Without a token, a login alert is shown. Otherwise the current isFavorite value
            // decides whether the video is removed by primary id or added.
            if (TextUtils.isEmpty(App.getInstance().getToken())) {
                AnalyticsManager.logEventWithUserState(R.string.event_selected_add_favorite);
                showLoginAlert(getString(R.string.favorite_mark_description), R.string.event_favorite);
            } else {
                Timber.d("position: %s", ((BaseItemsAdapter) adapter).getSelectedItemPosition());
                boolean isFavorite = video.isFavorite();
                if (isFavorite) {
                    AnalyticsManager.logEventWithUserState(R.string.event_selected_remove_favorite);
                    App.graph().localContentManager().deleteFavorite(video.getPrimaryId());
                } else {
                    AnalyticsManager.logEventWithUserState(R.string.event_selected_add_favorite);
                    App.graph().localContentManager().addFavorite(video);
                }
                // Only the selected row is redrawn so that its favorite state reflects the change.
                adapter.notifyItemChanged(((BaseItemsAdapter) adapter).getSelectedItemPosition());
            }
        }
    }

}
