/*
 * A search result row for videos. newInstance packs the title, key and video type into the
 * arguments, and sendRequest asks the API client's searchEpisode for a page, feeding the reply to
 * the inherited onDataReceived. The adapter style comes from configuration flags. Opening info
 * shows an EpisodeDescriptionFragment, and a long press toggles the selected video's favorite
 * state when favorites are enabled. SearchFragment creates it with video types "non_episode" and
 * "episode".
 */
package com.prinorix.ui.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.View;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.entity.CODESObject;
import com.prinorix.entity.Video;
import com.prinorix.manager.AnalyticsManager;
import com.prinorix.manager.configuration.Constants;
import com.prinorix.ui.adapter.AdapterParameters;
import com.prinorix.ui.adapter.BaseItemsAdapter;
import com.prinorix.ui.adapter.GeneralRecyclerItemsAdapter;
import com.prinorix.ui.base.rows.EpisodeDescriptionFragment;
import com.prinorix.utils.DialogUtils;
import com.prinorix.utils.SharedPreffUtils;

import timber.log.Timber;

public class SearchEpisodeListFragment extends BaseSearchListFragment {

    protected boolean episodeDetailsViewEnabled;
    protected boolean favoritesEnabled;

    public static SearchEpisodeListFragment newInstance(String title, String key, String videoType) {
        SearchEpisodeListFragment fragment = new SearchEpisodeListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_TITLE, title);
        bundle.putString(PARAM_KEY, key);
        bundle.putString(PARAM_VIDEO_TYPE, videoType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both flags fall back to false when no constants are configured.
        this.episodeDetailsViewEnabled = constants.map(Constants::isEpisodeDetailsViewEnabled).orElse(false);
        this.favoritesEnabled = constants.map(c -> c.isFavoritesEnabled(false)).orElse(false);
    }

    @Override
    protected void openInfo(CODESObject object) {
        // The cast assumes every item in this row is a Video. The back stack entry lets Back
        // return from the description to the row.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.layoutRow, EpisodeDescriptionFragment.newInstance((Video) object))
                .addToBackStack(null)
                .commit();
    }

    @Override
    protected void sendRequest(int page) {
        // Without an API client no request is sent, so this row never calls
        // searchCompletedListener.
        if (App.graph().apiClient() != null) {
            App.graph().apiClient().searchEpisode(key, videoType, page, this::onDataReceived);
        }
    }

    @Override
    protected void setUpAdapter() {
        // generalShowDetails takes priority over episodeDetailsViewEnabled. These two branches do
        // not attach the row; onDataReceived sets it before adding items.
        if (generalShowDetails) {
            adapter = GeneralRecyclerItemsAdapter.newInstance(this, new AdapterParameters.Builder().showDetailsBellow(true).wideScreenMode(true).isInAssets(false).build());
        } else if (episodeDetailsViewEnabled) {
            adapter = GeneralRecyclerItemsAdapter.newInstance(this, new AdapterParameters.Builder().showEpisodeDetails(episodeDetailsViewEnabled).useScaleFactor(false).wideScreenMode(true).isInAssets(false).build());
        } else {
            super.setUpAdapter();
        }
    }

    /**
     * Show login alert dialog
     */
    @Override
    public void showLoginAlert(String message, @StringRes int eventRes) {
        DialogUtils.showLoginAlert(getActivity(), message, eventRes, (dialog, which) -> {
            AnalyticsManager.logEvent(eventRes, "Alert", "Login/Register");
            redirectToNav("loginregister");
        });
    }

    @Override
    public boolean onElementActionLongPress(View view) {
        // The parent's return value is ignored; the result depends only on favoritesEnabled.
        super.onElementActionLongPress(view);
        if (favoritesEnabled) {
            Video video = (Video) ((BaseItemsAdapter) adapter).getSelectedItem();

            // With no login token the user gets a login prompt, and favorites are left unchanged.
            if (TextUtils.isEmpty(App.getInstance().getToken())) {
                AnalyticsManager.logEventWithUserState(R.string.event_selected_add_favorite);
                showLoginAlert(getString(R.string.favorite_mark_description), R.string.event_favorite);
            } else {
                Timber.d("position: %s", ((BaseItemsAdapter) adapter).getSelectedItemPosition());
                // The press toggles the favorite: a favorite is removed by primary id, and any
                // other video is added.
                if (video.isFavorite()) {
                    AnalyticsManager.logEventWithUserState(R.string.event_selected_remove_favorite);
                    App.graph().localContentManager().deleteFavorite(video.getPrimaryId());
                } else {
                    AnalyticsManager.logEventWithUserState(R.string.event_selected_add_favorite);
                    App.graph().localContentManager().addFavorite(video);
                    // The explanation popup appears only on the first add, because the preference
                    // is turned off right after.
                    if (SharedPreffUtils.isEnableFavoritesPopup()) {
                        DialogUtils.showAlert(getActivity(), R.string.favorite_adding_title, R.string.favorite_adding_description);
                        SharedPreffUtils.disableFavoritesPopup();
                    }
                }
                // The selected cell is redrawn so its favorite mark matches the new state.
                adapter.notifyItemChanged(((BaseItemsAdapter) adapter).getSelectedItemPosition());
            }
            // The press counts as handled even when only the login prompt was shown.
            return true;
        }
        return false;
    }

    @Override
    public boolean onCaptionsPressed(View view) {
        // Not handled in search results, so the event goes on to other handlers.
        return false;
    }

    @Override
    public boolean onAudioTrackPressed(View view) {
        return false;
    }
}
