/*
 * Binds a video into a detailed episode card that adds a playlist button, download and favorite
 * check boxes, a watch progress bar and a play icon to the inherited title and description.
 * Feature flags from constants decide once, at construction, which controls are visible and, on
 * each update, which are wired to the video. update assumes the item is a Video. Favorites need a
 * login token; without one a check is reverted and a login alert shown. On TV, showDetails also
 * toggles the favorite box and progress bar.
 */
package com.prinorix.ui.adapter.holder;

import android.support.annotation.ColorInt;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.app.Common;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.Video;
import com.prinorix.manager.AnalyticsManager;
import com.prinorix.manager.ContentManager;
import com.prinorix.manager.configuration.Constants;
import com.prinorix.manager.configuration.Row;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.ui.CODESMainActivity;
import com.prinorix.ui.utils.PressedEffectStateListDrawable;
import com.prinorix.utils.CODESViewUtils;
import com.prinorix.utils.DialogUtils;
import com.prinorix.utils.DrawableUtils;
import com.prinorix.utils.SharedPreffUtils;

public class EpisodeDetailsViewHolder extends DetailsBaseItemViewHolder {

    private final boolean playListEnabled = constants.map(Constants::isPlayListsEnabled).orElse(false);
    private final boolean downloadsEnabled = constants.map(Constants::isDownloadsEnabled).orElse(false);
    private final boolean favoritesEnabled = constants.map(c -> c.isFavoritesEnabled(false)).orElse(false);

    private final boolean contentDetailsDisableProgressBar = theme.map(Theme::isContentDetailsDisableProgressBar).orElse(false);

    /**
     * Secondary color for the progress drawable; 0 when the theme is absent.
     */
    @ColorInt
    private final int appSecondaryColor = theme.map(Theme::getAppSecondaryColor).orElse(0);
    private final boolean generalShowMinimalDetails = theme.map(Theme::isGeneralShowMinimalDetails).orElse(false);
    private final boolean episodeDetailsViewEnabled = constants.map(Constants::isEpisodeDetailsViewEnabled).orElse(false);

    private ImageView btnAddToPlayList;
    private CheckBox chDownload;
    private CheckBox chFavorites;
    private ProgressBar progressBar;
    private ImageView play;

    public EpisodeDetailsViewHolder(ViewGroup parent, boolean isGrid) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_detailed_episode, parent, false), HolderType.VIDEO);
        setUpTitle();
        setUpDescription();
        this.btnAddToPlayList = this.itemView.findViewById(R.id.addToPlayListBtn);
        CODESViewUtils.setVisibility(this.btnAddToPlayList, playListEnabled ? View.VISIBLE : View.GONE);
        this.chDownload = this.itemView.findViewById(R.id.downloadBtn);
        CODESViewUtils.setVisibility(this.chDownload, downloadsEnabled ? View.VISIBLE : View.GONE);
        // TV layouts use a separate favorite check box, so only one of the two is ever wired.
        if (Common.isTV()) {
            this.chFavorites = this.itemView.findViewById(R.id.checkFaveBtnTV);
        } else {
            this.chFavorites = this.itemView.findViewById(R.id.checkFaveBtn);
        }
        CODESViewUtils.setVisibility(this.chFavorites, favoritesEnabled ? View.VISIBLE : View.GONE);
        this.progressBar = this.itemView.findViewById(R.id.progressBar);
        this.progressBar.setProgressDrawable(DrawableUtils.generateProgressDrawable(appColor, appSecondaryColor));
        // The bar is a quarter of the edge margin tall with half of it above: 16px gives a 4px bar
        // and an 8px top margin.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, edgeMarginPx / 4);
        params.setMargins(0, edgeMarginPx / 2, 0, 0);
        this.progressBar.setLayoutParams(params);
        this.play = this.itemView.findViewById(R.id.play);
        this.play.setImageDrawable(new PressedEffectStateListDrawable(parent.getContext(), R.drawable.button_play));

        // Hidden once here; updateProgressBar still sets values, and on TV showDetails keeps it
        // hidden too.
        if (this.contentDetailsDisableProgressBar) {
            this.progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void update(int position, CODESContentObject item, Row row) {
        super.update(position, item, row);
        // Looked up on every bind; item_layout must be a RoundRectLayout or the call fails with a
        // ClassCastException.
        applyThemeForImageLayout(this.itemView.findViewById(R.id.item_layout));
        // Any non-Video item makes this cast throw.
        Video video = (Video) item;
        if (playListEnabled) {
            updateAddToPlayList(video);
        }
        if (downloadsEnabled) {
            updateDownloadBtn(video);
        }
        if (favoritesEnabled) {
            updateFavorites(video);
        }

        updateProgressBar(video);
        ContentManager.updatePlayIcon(video, this.play, useWidescreen);
    }

    /**
     * Max is the duration, or 100 when the duration is 0, so a 600 duration with 150 watched fills
     * a quarter; both values are truncated to int and ProgressBar clamps progress to the max.
     */
    private void updateProgressBar(Video video) {
        int totalBar = (int) video.getDuration();
        int progress = (int) video.getLastWatchedSec();
        this.progressBar.setMax(totalBar == 0 ? 100 : totalBar);
        this.progressBar.setProgress(progress);
    }

    private void updateAddToPlayList(Video video) {
        // The icon reflects membership at bind time, but the listener checks isAddedToPlaylist
        // again at click time.
        this.btnAddToPlayList.setImageResource(video.isAddedToPlaylist() ? R.drawable.button_unlist : R.drawable.button_list);
        this.btnAddToPlayList.setOnClickListener(view -> {
            // Logged-out taps get a login alert; an unlisted video opens the add screen only when
            // the context is the main activity, and a listed one goes to onClickObject.
            if (TextUtils.isEmpty(App.getInstance().getToken())) {
                showLoginAlert(view.getContext().getString(R.string.need_login_playlists), R.string.event_locked_alert);
            } else if (!video.isAddedToPlaylist()) {
                if (view.getContext() instanceof CODESMainActivity) {
                    ((CODESMainActivity) view.getContext()).openAddToPlayListScreen(video);
                }
            } else {
                onClickObject(view, video);
            }
        });
    }

    private void updateDownloadBtn(Video video) {
        boolean downloadedOrLoading = App.graph().downloadsManager().isEpisodeDownloadedOrLoading(video.getPrimaryId());
        // The listener is detached before setChecked so restoring the state of a recycled row does
        // not fire a click handler, then reattached for this video.
        this.chDownload.setOnCheckedChangeListener(null);
        this.chDownload.setChecked(downloadedOrLoading);
        this.chDownload.setOnCheckedChangeListener((button, isChecked) -> onCheckedChangedObject(button, isChecked, video));
    }

    private void updateFavorites(Video video) {
        // Same detach, set, reattach order as the download box.
        this.chFavorites.setOnCheckedChangeListener(null);
        this.chFavorites.setChecked(video.isFavorite());
        this.chFavorites.setOnCheckedChangeListener((button, isChecked) -> {
            if (TextUtils.isEmpty(App.getInstance().getToken())) {
                // Logged out: unchecking is ignored. A check is logged, then reverted; that
                // setChecked(false) re-enters this listener with isChecked false and returns at
                // this line, before the alert shows.
                if (!isChecked) return;
                AnalyticsManager.logEventWithUserState(R.string.event_selected_add_favorite);
                button.setChecked(false);
                showLoginAlert(button.getContext().getString(R.string.favorite_mark_description), R.string.event_favorite);
            } else {
                if (button.isChecked()) {
                    AnalyticsManager.logEventWithUserState(R.string.event_selected_add_favorite);
                    App.graph().localContentManager().addFavorite(video);
                    // The explanatory alert appears on the first add only, then the preference
                    // turns it off.
                    if (SharedPreffUtils.isEnableFavoritesPopup()) {
                        DialogUtils.showAlert(itemView.getContext(), R.string.favorite_adding_title, R.string.favorite_adding_description);
                        SharedPreffUtils.disableFavoritesPopup();
                    }
                } else {
                    AnalyticsManager.logEventWithUserState(R.string.event_selected_remove_favorite);
                    App.graph().localContentManager().deleteFavorite(video.getPrimaryId());
                }
            }
        });
    }

    @Override
    public void showDetails(boolean showDetails) {
        super.showDetails(showDetails);
        // Minimal details with the episode details view outside assets forces the controls hidden;
        // super.showDetails has already run with the original value, so this only affects the
        // controls below.
        boolean hideDetails = generalShowMinimalDetails && episodeDetailsViewEnabled && !isInAssets;
        if (hideDetails) {
            showDetails = false;
        }

        if (Common.isTV()) {
            // Equivalent to showDetails && !contentDetailsDisableProgressBar, so disabling the
            // progress bar also keeps the favorite box hidden on TV.
            if (this.contentDetailsDisableProgressBar ? false : showDetails) {
                if (favoritesEnabled) {
                    this.chFavorites.setVisibility(View.VISIBLE);
                }

                this.progressBar.setVisibility(View.VISIBLE);

            } else {
                if (favoritesEnabled) {
                    this.chFavorites.setVisibility(View.GONE);
                }

                this.progressBar.setVisibility(View.GONE);
            }
        }
    }
}
