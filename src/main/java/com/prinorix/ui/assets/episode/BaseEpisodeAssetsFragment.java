/*
 * Shows the details overlay for one Video taken from the fragment arguments: title, widescreen
 * image, metadata line, description, watch progress, and the play, favorite, download and playlist
 * controls. onCreate reads the episode and leaves the back stack when there is none. onViewCreated
 * then wires each control against that episode, hiding an optional control when its constants flag
 * is off. Favorite, download and playlist actions need a login token; without one they show a
 * login alert that routes to the login/register nav. Playback goes through openEpisode's premium
 * check, and updateHeaderData fills the text views by visiting the content's concrete type.
 */
package com.prinorix.ui.assets.episode;

import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.app.Common;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.CODESPlaylist;
import com.prinorix.entity.Collection;
import com.prinorix.entity.Show;
import com.prinorix.entity.Video;
import com.prinorix.helpers.json.JSONArray;
import com.prinorix.helpers.json.JSONObject;
import com.prinorix.livedata.UserInfoLiveData;
import com.prinorix.manager.AnalyticsManager;
import com.prinorix.manager.ContentManager;
import com.prinorix.manager.configuration.Constants;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.network.PlaylistOperationResponse;
import com.prinorix.network.ResponseContainer;
import com.prinorix.network.exception.DataRequestException;
import com.prinorix.ui.CODESMainActivity;
import com.prinorix.ui.assets.BaseAssetsFragment;
import com.prinorix.ui.assets.OnUpdateInfoListener;
import com.prinorix.ui.assets.lists.BaseListFragment;
import com.prinorix.ui.manager.ImageManager;
import com.prinorix.ui.utils.PressedEffectStateListDrawable;
import com.prinorix.utils.CodesObjectVisitor;
import com.prinorix.utils.DialogUtils;
import com.prinorix.utils.DrawableUtils;
import com.prinorix.utils.SharedPreffUtils;
import com.prinorix.utils.StringUtils;
import com.prinorix.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import timber.log.Timber;

public abstract class BaseEpisodeAssetsFragment extends BaseAssetsFragment implements OnUpdateInfoListener {

    /**
     * This is the argument key under which newInstance stores the serialized episode.
     */
    static final String PARAM_EPISODE = "param_episode";
    Video episode;
    CheckBox favoritesButton;
    private ProgressBar progressEpisodeBar;
    /**
     * This is the download limit from constants. It is compared with the count of downloaded
     * episodes each time the download box is checked.
     */
    float downloadsMax;
    @ColorInt
    int appSecondaryColor;

    @SuppressWarnings("WeakerAccess")
    protected ImageView showImageView;
    protected ImageManager imageManager = App.graph().imageManager();


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appSecondaryColor = theme.map(Theme::getAppSecondaryColor).orElse(0);
        // The 0f fallback means that without constants no download passes the limit check: 0 is
        // never greater than a list size.
        downloadsMax = constants.map(Constants::getDownloadMax).orElse(0f);

        if(getArguments() != null) {
            episode = (Video) getArguments().getSerializable(PARAM_EPISODE);
        }
        // With no arguments, or nothing stored under the key, the fragment pops itself straight
        // away.
        if(episode == null){
            popBackStackSafely();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The order matters here. initShowImage sets showImageView, which both subclass sizing in
        // setUpShowImage and the thumbnail load in updateHeaderData depend on.
        setUpTitle(view, episode.getName());
        initShowImage(view);
        setUpShowImage(view);
        setUpPlayButton(view);
        favoritesButton = view.findViewById(R.id.checkFaveBtn);
        setUpFavBtn(favoritesButton);
        setUpDownloadsBtn(view.findViewById(R.id.toonDownloadBtn));
        setUpAddToPlayListBtn(view.findViewById(R.id.addToPlayListBtn));


        // Tapping the assets view, the close button or the root view all close the overlay through
        // the same guarded path.
        view.findViewById(R.id.assetsView).setOnClickListener(view1 -> closeFragment());
        view.findViewById(R.id.close_button).setOnClickListener(view1 -> closeFragment());
        view.setOnClickListener(view1 -> closeFragment());

        // On TV the close button is hidden, so the other tap targets remain the way to close.
        if(Common.isTV()){
            view.findViewById(R.id.close_button).setVisibility(View.GONE);
        }

        // The episode is a Video, so only the Video branch of the header visitor runs here.
        updateHeaderData(episode);

        // The progress bar must be found before updateProgressBar, which writes to this field.
        progressEpisodeBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressEpisodeBar.setProgressDrawable(
                DrawableUtils.generateProgressDrawable(appColor, appSecondaryColor));

        updateProgressBar(episode);
    }

    @Override
    public void onResume() {
        super.onResume();
        // reset favorite button state
        if (favoritesButton != null && episode != null) {
            // Changing the checked state here also invokes the listener set in setUpFavBtn when
            // the value actually changes.
            favoritesButton.setChecked(episode.isFavorite());
        }
    }

    private void closeFragment() {
        // The pop is attempted only while the fragment is attached. An IllegalStateException is
        // logged and ignored, and the overlay stays open.
        if (getActivity() != null && isAdded()) {
            try {
                popBackStackSafely();
            } catch (IllegalStateException e) {
                Timber.d("Can't Close Fragment");
            }
        }
    }

    private void updateProgressBar(Video selectedToon) {
        // Durations are truncated to whole ints. With a duration of 0 the max becomes 100, so 30
        // watched seconds show as 30%; with 1800 and 900 the bar is half full.
        int duration = (int) selectedToon.getDuration();
        int lastWatched = (int) selectedToon.getLastWatchedSec();
        progressEpisodeBar.setMax(duration == 0 ? 100 : duration);
        progressEpisodeBar.setProgress(lastWatched);
    }

    private void setUpFavBtn(CheckBox favoritesButton) {
        if (favoritesButton == null) {
            return;
        }
        // With no constants, favorites count as disabled and the box is hidden.
        boolean isFavoritesEnabled = constants.map(c -> c.isFavoritesEnabled(false)).orElse(false);
        if (!isFavoritesEnabled) {
            favoritesButton.setVisibility(View.GONE);
            return;
        }
        favoritesButton.setChecked(episode.isFavorite());

        favoritesButton.setOnCheckedChangeListener((v, checked) -> {
            // Without a token, unchecking is ignored. Checking logs the event, reverts the box,
            // and shows the login alert. The revert calls this listener again with checked false,
            // and that call returns at the early exit.
            if (TextUtils.isEmpty(App.getInstance().getToken())) {
                if (!checked) return;
                AnalyticsManager.logEventWithUserState(R.string.event_selected_add_favorite);
                v.setChecked(false);
                showLoginAlert(getString(R.string.favorite_mark_description), R.string.event_favorite);
            } else {
                // With a token but no local content manager, nothing is stored and the box keeps
                // its new state.
                if (App.graph().localContentManager() != null) {
                    if (v.isChecked()) {
                        AnalyticsManager.logEventWithUserState(R.string.event_selected_add_favorite);
                        App.graph().localContentManager().addFavorite(episode);
                        // The explanation popup appears on the first add only; after that its
                        // preference is switched off.
                        if (SharedPreffUtils.isEnableFavoritesPopup()) {
                            DialogUtils.showAlert(getActivity(), R.string.favorite_adding_title, R.string.favorite_adding_description);
                            SharedPreffUtils.disableFavoritesPopup();
                        }
                    } else {
                        AnalyticsManager.logEventWithUserState(R.string.event_selected_remove_favorite);
                        App.graph().localContentManager().deleteFavorite(episode.getPrimaryId());
                    }
                }
            }
        });
    }

    private void setUpAddToPlayListBtn(ImageView addToPlayListBtn) {
        if (addToPlayListBtn == null) {
            return;
        }
        boolean isPlayListsEnabled = constants.map(Constants::isPlayListsEnabled).orElse(false);

        if (!isPlayListsEnabled) {
            addToPlayListBtn.setVisibility(View.GONE);
            return;
        }

        // The icon shows playlist membership as it is at set-up. After a removal the fragment pops
        // instead of swapping the icon.
        int res = episode.isAddedToPlaylist() ? R.drawable.button_unlist : R.drawable.button_list;
        addToPlayListBtn.setImageResource(res);

        addToPlayListBtn.setOnClickListener((v -> {
            if(TextUtils.isEmpty(App.getInstance().getToken())) {
                String alertMessage = getString(R.string.need_login_playlists);
                showLoginAlert(alertMessage, R.string.event_locked_alert);
                return;
            }
            // Removal needs both the added flag and a parent id. Otherwise the add screen opens,
            // but only when the host is CODESMainActivity; any other host does nothing.
            if(episode.isAddedToPlaylist() && episode.getParentId() != null){
                removeFromPlayList();
            } else {
                if(getActivity() instanceof CODESMainActivity){
                    ((CODESMainActivity) getActivity()).openAddToPlayListScreen(episode);
                }
            }
        }));
    }

    private void removeFromPlayList() {
        Timber.d("Remove %s from playList", episode.getName());

        // The parent id and type name the playlist to remove from. The response comes back through
        // onEpisodeRemovedFromPlaylist.
        App.graph().apiClient().removeContentFromPlaylist(episode.getParentId(),
                episode.getParentType(),
                episode.getPrimaryId(),
                this::onEpisodeRemovedFromPlaylist);
    }

    private void onEpisodeRemovedFromPlaylist(ResponseContainer<PlaylistOperationResponse> response) {
        try {
            // If getData throws DataRequestException, the error is only logged and the overlay
            // stays open.
            PlaylistOperationResponse playlistResponse = response.getData();

            // Depending on the response, the local playlist is either deleted or replaced with the
            // returned copy. The overlay then closes.
            if (playlistResponse.shouldDeletePlaylist()){
                App.graph().localContentManager().deletePlaylist(episode.getParentId());
            } else {
                App.graph().localContentManager().updatePlaylist(playlistResponse.getPlaylist());
            }

            popBackStackSafely();
        } catch (DataRequestException e) {
            Timber.e(e);
        }
    }

    private void setUpDownloadsBtn(CheckBox downloadToonBtn) {
        if (downloadToonBtn == null) {
            return;
        }
        boolean isDownloadsEnabled = constants.map(Constants::isDownloadsEnabled).orElse(false);

        if (!isDownloadsEnabled) {
            downloadToonBtn.setVisibility(View.GONE);
            return;
        }

        // This state includes downloads still in progress, and it is captured once for the revert
        // on the login path below.
        boolean isEpisodeDownloaded = App.graph().downloadsManager()
                .isEpisodeDownloadedOrLoading(episode.getPrimaryId());
        downloadToonBtn.setChecked(isEpisodeDownloaded);

        downloadToonBtn.setOnCheckedChangeListener((v, checked) -> {
            // The event is logged for every toggle, including reverts and unchecks.
            AnalyticsManager.logEventWithUserState(R.string.event_selected_download);
            if (TextUtils.isEmpty(App.getInstance().getToken())) {
                // Without a token, the box returns to its set-up state rather than to unchecked.
                v.setChecked(isEpisodeDownloaded);
                showLoginAlert(getString(R.string.download_notloggedin_description), R.string.event_download);
            } else {
                if (v.isChecked()) {
                    // Example: a limit of 5 with 4 downloaded episodes allows a download, while 5
                    // downloaded shows the max alert and unchecks the box.
                    if (downloadsMax > App.graph().downloadsManager().getDownloadedEpisodes().size()) {
                        if (UserInfoLiveData.isPremiumUser()) {
                            App.graph().downloadsManager().startEpisodeDownload(episode);
                            AnalyticsManager.logEvent(R.string.event_download_alert,
                                    "Alert", "Ok");
                            showOpenDownloadsDialog();
                        } else {
                            // Non-premium users are reverted and told downloads are premium-only,
                            // and no download starts.
                            v.setChecked(false);
                            DialogUtils.showAlert(getActivity(), R.string.not_premium_title, R.string.download_premiumonly_description);
                        }
                    } else {
                        v.setChecked(false);
                        AnalyticsManager.logEvent(R.string.event_download_alert,
                                "Alert", "Max Video Reached");
                        DialogUtils.showAlert(getActivity(), R.string.download_maxtoons_title, R.string.download_maxtoons_description);
                    }
                } else {
                    // Unchecking removes the download, with an empty completion callback.
                    App.graph().downloadsManager().removeDownload(episode, () -> {
                    });
                }
            }
        });
    }

    public void showOpenDownloadsDialog() {
        // The OK button has no handler; the second button routes to the downloads nav.
        DialogUtils.showAlert(getActivity(),
                R.string.download_adding_title,
                R.string.download_adding_description,
                R.string.ok, null,
                R.string.open_downloads, (dialog, which) -> RoutingManager.routeToNav("downloads"));
    }

    private void showLoginAlert(String s, @StringRes int resEvent) {
        // resEvent tags both the alert and the event logged when the user picks login.
        DialogUtils.showLoginAlert(getActivity(), s, resEvent, (dialog, which) -> {
            AnalyticsManager.logEvent(resEvent, "Alert", "Login/Register");
            redirectToNav("loginregister");
        });
    }

    private void initShowImage(View view) {
        showImageView = view.findViewById(R.id.imViewShow);
        // Tapping the image goes through openEpisode, the same premium-checked path as the play
        // button.
        showImageView.setOnClickListener(v -> openEpisode());
    }

    private void setUpPlayButton(View view) {
        ImageView playButton = view.findViewById(R.id.play);
        PressedEffectStateListDrawable stateListDrawable = new PressedEffectStateListDrawable(
                getResources().getDrawable(R.drawable.button_play));

        playButton.setImageDrawable(stateListDrawable);
        // updatePlayIcon runs after the pressed-effect drawable is set, so whatever it applies to
        // the button comes last.
        ContentManager.updatePlayIcon(episode, playButton, true);
        playButton.setOnClickListener((v -> openEpisode()));
    }

    /**
     * Premium content for a non-premium user gets the lists' answer: a login prompt with no user
     * name, the premium prompt otherwise. Other content is recorded as recently watched before
     * routing to playback.
     */
    protected void openEpisode() {
        // Example: a premium episode with a free user and no user name gets the login alert; with
        // a user name it gets the premium prompt. Either way nothing is recorded or routed.
        if (episode.isPremium() && !UserInfoLiveData.isPremiumUser()) {
            if (TextUtils.isEmpty(UserInfoLiveData.getUserName())) {
                showLoginAlert(getString(R.string.play_registered_only_description), R.string.event_locked_alert);
            } else {
                BaseListFragment.showAlertWithPremiumPrompt(getActivity(), episode);
            }
            return;
        }
        App.graph().localContentManager().addToRecentlyWatched(episode);
        RoutingManager.route(episode);
    }

    @Override
    public void updateHeaderData(final CODESContentObject content) {
        // The widescreen thumbnail is used whenever it is non-empty; otherwise the plain thumbnail
        // is loaded with the featured placeholder.
        String fullImageUrl = content.getThumbnailUrl();
        if (!TextUtils.isEmpty(content.getWidescreenThumbnailUrl())) {
            fullImageUrl = content.getWidescreenThumbnailUrl();
        }
        imageManager.displayImageWithPlaceholder(fullImageUrl, showImageView, R.drawable.featured_placeholder);
        // A new visitor is built for each call, so the accumulated text parts never carry over
        // from an earlier content object.
        content.accept(new CodesObjectVisitor() {

            String suffix = "";
            String originCountry = "";
            String year = "";
            String rating = "";
            int totalResults = 0;

            @Override
            public void visit(Video video) {
                tvTotalResult.setText(StringUtils.getVideoMetaInfo(video));
                setDescription(video.getDescription());
            }

            @Override
            public void visit(Show show) {
                ArrayList<HashMap<String, Object>> origin_country = show.getOriginCountry();
                if (origin_country != null) {
                    JSONArray countries = new JSONArray(origin_country);
                    if (countries.length() > 0) {
                        // Each optional part is prefixed with " / " and passed through
                        // truncateString with a limit of 30. An empty country list adds nothing.
                        originCountry = " / " + Common.truncateString(Common.nameArrayToCommaString(countries), 30);
                    }
                }

                if (show.getYear() != null && show.getYear().length() > 0) {
                    year = " / " + Common.truncateString(show.getYear(), 30);
                }

                // The MPAA rating takes precedence; the TV rating is used only when the MPAA
                // rating is null or empty.
                if (show.getMpaaRating() != null && show.getMpaaRating().length() > 0) {
                    rating = " / " + Common.truncateString(show.getMpaaRating(), 30);
                } else if (show.getTvRating() != null && show.getTvRating().length() > 0) {
                    rating = " / " + Common.truncateString(show.getTvRating(), 30);
                }

                // This has to come after the country, year and rating are built, because
                // updateTextCountDetails joins them all into the total-result text.
                updateTextCountDetails(show.getChildren(), R.string.episode, R.string.episodes);
                setDescription(show.getDescription());

            }

            @Override
            public void visit(Collection collection) {
                updateTextCountDetails(collection.getChildren(), R.string.item, R.string.items);
                setDescription(collection.getDescription());
            }

            @Override
            public void visit(CODESPlaylist playlist) {
                updateTextCountDetails(playlist.getChildren(), R.string.item, R.string.items);
                setDescription(Utils.stringForTime((int)playlist.getTotalDuration()));
            }

            private void updateTextCountDetails(int children, @StringRes int singleRes, @StringRes int pluralRes) {
                totalResults = children;
                // Only exactly one child takes the singular label, so 0 and 5 both use the plural,
                // e.g. "Episodes / US, CA / TV-PG".
                suffix = totalResults == 1 ? getString(singleRes) : getString(pluralRes);
                tvTotalResult.setText(String.format(Locale.getDefault(), "%s%s%s%s", suffix, originCountry, year, rating));
            }

            private void setDescription(String description) {

                // The text goes through truncateString with a limit of 255. In landscape,
                // getSubtitle's credits follow after a blank line, or stand alone when the
                // description is empty. Portrait shows the description only. The credits always
                // come from the fragment's episode, not the visited content.
                String s = Common.truncateString(description, 255);

                if (Common.isLandscapeOrientation()) {
                    if (s.length() > 0) {
                        tvDescription.setText(String.format("%s\n\n%s", s, getSubtitle()));
                    } else {
                        tvDescription.setText(getSubtitle());
                    }
                } else {
                    tvDescription.setText(s);
                }
            }
        });

    }

    protected String getSubtitle() {
        // Builds up to three lines (directors, actors, categories), each a comma-joined list
        // capped at 50 characters. A newline goes only between lines that are present, e.g. two
        // directors and one category give "Directors: …\nGenre: …".
        StringBuilder sb = new StringBuilder();
        Map<String, Object> meta = episode.getMeta();
        if (meta != null) {
            JSONObject metaJSONObject = new JSONObject(meta);
            if (metaJSONObject.has("directors") && metaJSONObject.getJSONArray("directors").length() > 0) {
                String suffix = getString(R.string.director);
                if (metaJSONObject.getJSONArray("directors").length() > 1) {
                    suffix = getString(R.string.directors);
                }
                sb.append(suffix);
                sb.append(": ");
                sb.append(Common.truncateString(Common.nameArrayToCommaString(metaJSONObject.getJSONArray("directors")), 50));
            }
            if (metaJSONObject.has("actors") && metaJSONObject.getJSONArray("actors").length() > 0) {
                sb.append(sb.length() > 0 ? "\n" : "");
                sb.append(getString(R.string.starring));
                sb.append(": ");
                sb.append(Common.truncateString(Common.nameArrayToCommaString(metaJSONObject.getJSONArray("actors")), 50));
            }
            if (metaJSONObject.has("categories") && metaJSONObject.getJSONArray("categories").length() > 0) {
                sb.append(sb.length() > 0 ? "\n" : "");
                // The genre labels are fixed English strings, unlike the resource-based director
                // and starring labels.
                String suffix = "Genre";
                if (metaJSONObject.getJSONArray("categories").length() > 1) {
                    suffix = "Genres";
                }
                sb.append(suffix);
                sb.append(": ");
                sb.append(Common.truncateString(Common.nameArrayToCommaString(metaJSONObject.getJSONArray("categories")), 50));
            }
        }
        return sb.toString();
    }

}
