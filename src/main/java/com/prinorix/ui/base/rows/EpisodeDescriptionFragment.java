/*
 * Shows a detail panel for one video episode: its title, description, a blurred thumbnail
 * background and optional favorite, download and add-to-playlist controls. The factory methods
 * store the episode and an optional parent id in the arguments. onCreate reads those arguments,
 * along with theme and constants settings, into fields that onCreateView uses to build each
 * widget. Tapping the panel or its description pops it off the back stack, and every action asks
 * non-logged-in users to log in first. Removing the episode from a playlist calls the API. The
 * reply updates local content, posts a PlaylistUpdatedEvent and closes the panel, and also closes
 * the screen above it when the playlist itself was deleted.
 */
package com.prinorix.ui.base.rows;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.entity.Video;
import com.prinorix.event.PlaylistUpdatedEvent;
import com.prinorix.livedata.UserInfoLiveData;
import com.prinorix.manager.AnalyticsManager;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Constants;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.network.PlaylistOperationResponse;
import com.prinorix.network.ResponseContainer;
import com.prinorix.network.exception.DataRequestException;
import com.prinorix.ui.CODESMainActivity;
import com.prinorix.ui.base.BaseFragment;
import com.prinorix.ui.search.SearchEpisodeListFragment;
import com.prinorix.ui.view.custom.FadeOutImageView;
import com.prinorix.utils.DialogUtils;
import com.prinorix.utils.FontManager;
import com.prinorix.utils.SharedPreffUtils;
import com.prinorix.utils.TimeUtils;
import com.prinorix.utils.Utils;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderScriptBlur;

import java8.util.Optional;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class EpisodeDescriptionFragment extends BaseFragment {
    private static final String PARAM_EPISODE = "param_episode";
    private static final String PARAM_PARENT_ID = "param_parent_id";

    private Video episode;
    /**
     * Id of the playlist the episode is shown in, passed as the playlist id to
     * removeContentFromPlaylist and deletePlaylist; it stays null with the one-argument factory,
     * and then the playlist button never removes.
     */
    private String parentId = null;

    private FontManager.Font font;
    @ColorInt
    private int textColor;
    private int edgeMarginPx;
    private boolean isAssetUseLightStyle;
    /**
     * Upper limit on downloaded episodes, compared with the current count before a new download
     * starts; absent constants give 0, which refuses every new download.
     */
    private float downloadsMax;

    public static EpisodeDescriptionFragment newInstance(Video episode) {
        EpisodeDescriptionFragment fragment = new EpisodeDescriptionFragment();
        Bundle args = new Bundle();
        args.putSerializable(PARAM_EPISODE, episode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The parentId given here is what lets the playlist button remove the episode instead of
     * opening the add screen.
     */
    public static EpisodeDescriptionFragment newInstance(Video episode, String parentId) {
        EpisodeDescriptionFragment fragment = new EpisodeDescriptionFragment();
        Bundle args = new Bundle();
        args.putSerializable(PARAM_EPISODE, episode);
        args.putString(PARAM_PARENT_ID, parentId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Theme and constants may be absent, so each setting falls back to a default: zero margin,
        // black text, dark style and no downloads.
        font = App.graph().fontManager().getPrimaryFont();
        edgeMarginPx = theme.map(Theme::getEdgeMarginPx).orElse(0);
        textColor = theme.map(Theme::getTextColor).orElse(Color.BLACK);
        isAssetUseLightStyle = theme.map(Theme::isAssetUseLightStyle).orElse(false);
        downloadsMax = constants.map(Constants::getDownloadMax).orElse(0F);

        // onCreateView reads episode without a null check, so the fragment must be built through a
        // factory method that supplies it.
        if (getArguments() != null) {
            episode = (Video) getArguments().getSerializable(PARAM_EPISODE);
            parentId = getArguments().getString(PARAM_PARENT_ID);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.episode_description, container, false);

        // Panel height is the row height plus, under a CODESRowFragment or
        // SearchEpisodeListFragment parent, the nav title font size and five edge margins,
        // otherwise two edge margins; with a row height of 300, font size 20 and margin 10 that is
        // 370 inside a row and 320 elsewhere.
        final int marginPx = getParentFragment() != null && (getParentFragment() instanceof CODESRowFragment || getParentFragment() instanceof SearchEpisodeListFragment)?
                ConfigurationManager.getRowWideHeight(false) + App.graph().fontManager().getNavTitleFont().getSize() + 5 * edgeMarginPx :
                ConfigurationManager.getRowWideHeight(false) + 2 * edgeMarginPx;
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, marginPx));

        // Tapping anywhere on the panel dismisses it.
        root.setOnClickListener(v -> popBackStackSafely());

        // Each of these setUp calls returns early when its view id is missing from the layout.
        setUpTitle((TextView) root.findViewById(R.id.episodeTitle));
        setUpDescription((TextView) root.findViewById(R.id.episodeDescr));
        setUpFavBtn((CheckBox) root.findViewById(R.id.checkFaveBtn));
        setUpDownloadsBtn((CheckBox) root.findViewById(R.id.toonDownloadBtn));
        setUpAddToPlayListBtn((ImageView) root.findViewById(R.id.addToPlayListBtn));

        FadeOutImageView blurredBackground = (FadeOutImageView) root.findViewById(R.id.episodeBlured_background);

        // Prefers the widescreen thumbnail and falls back to the regular one when the widescreen
        // URL is null or empty.
        String widescreenUrl = episode.getThumbnailUrl();
        if (!TextUtils.isEmpty(episode.getWidescreenThumbnailUrl())) {
            widescreenUrl = episode.getWidescreenThumbnailUrl();
        }

        App.graph().imageManager().displayImage(widescreenUrl, blurredBackground);


        setUpBlur(root);
        // Top and bottom strips share the theme app color and divider height.
        setUpStrip(root.findViewById(R.id.descTopStrip));
        setUpStrip(root.findViewById(R.id.descBottomStrip));

        return root;
    }

    private void setUpTitle(TextView view) {
        if (view == null) return;

        Utils.applyFont(view, font, textColor);

        // Live episodes read like "Name - LIVE"; others show the name and the duration, cast to
        // int and formatted by TimeUtils.formatElapsedTime.
        if (episode.isLive()) {
            view.setText(episode.getName() + " - LIVE");
        } else {
            int elapsedTime = (int) episode.getDuration();
            view.setText(episode.getName() + " - " + TimeUtils.formatElapsedTime(elapsedTime));
        }
    }

    private void setUpDescription(TextView view) {
        if (view == null) return;

        Utils.applyFont(view, font, textColor);

        view.setText(episode.getDescription());
        // The description handles its own clicks, so it needs the same dismiss action as the root.
        view.setOnClickListener(v -> popBackStackSafely());
    }

    private void setUpStrip(View view) {
        if (view == null) return;

        view.setBackgroundColor(theme.map(Theme::getAppColor).orElse(0));

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // The height is written into the strip's existing layout params; without a theme it is 0,
        // which collapses the strip.
        layoutParams.height = theme.map(Theme::getDividerHeightPx).orElse(0);
    }

    private void setUpBlur(View root) {
        BlurView blurView = (BlurView) root.findViewById(R.id.blurView);

        // With blur enabled, BlurView blurs the episodeDescriptionBackground group through
        // RenderScript at radius 5 under a light or dark overlay chosen by the asset style;
        // otherwise no blur is set up and only a light or dark color resource is used as the
        // overlay.
        if (Utils.isEnabledBlur()) {
            ViewGroup rootView = (ViewGroup) root.findViewById(R.id.episodeDescriptionBackground);
            // The group's own background is handed to the blur as its window background.
            Drawable windowBackground = rootView.getBackground();
            if (isAssetUseLightStyle) {
                blurView.setOverlayColor(0x88FFFFFF);
            } else {
                blurView.setOverlayColor(0x88000000);
            }
            if (blurView != null) {
                blurView.setupWith(rootView)
                        .windowBackground(windowBackground)
                        .blurAlgorithm(new RenderScriptBlur(getActivity(), true))
                        .blurRadius(5f);
            }
        } else {
            Timber.w("Blur not supported");

            if (isAssetUseLightStyle) {
                blurView.setOverlayColor(getResources().getColor(R.color.white_non_blur_shadow));
            } else {
                blurView.setOverlayColor(getResources().getColor(R.color.black_non_blur_shadow));
            }
        }
    }

    private void setUpFavBtn(CheckBox checkBox) {
        if (checkBox == null) return;

        // The button is set to GONE unless constants enable favorites; absent constants count as
        // disabled.
        boolean enableFavBtn = constants.map(c -> c.isFavoritesEnabled(false)).orElse(false);

        if (!enableFavBtn) {
            checkBox.setVisibility(View.GONE);
            return;
        }

        checkBox.setChecked(episode.isFavorite());
        checkBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            // Without a token a check is undone and a login prompt shown; undoing it with
            // setChecked(false) re-enters this listener with isChecked false, and the early return
            // stops that second call from logging or prompting again.
            if (TextUtils.isEmpty(App.getInstance().getToken())) {
                if (!isChecked) return;
                AnalyticsManager.logEventWithUserState(R.string.event_selected_add_favorite);
                compoundButton.setChecked(false);
                showLoginAlert(getString(R.string.favorite_mark_description), R.string.event_favorite);
            } else {
                if (compoundButton.isChecked()) {
                    AnalyticsManager.logEventWithUserState(R.string.event_selected_add_favorite);
                    App.graph().localContentManager().addFavorite(episode);

                    // The explanatory popup appears only on the first add, after which its flag is
                    // turned off for later adds.
                    if (SharedPreffUtils.isEnableFavoritesPopup()) {
                        DialogUtils.showAlert(getActivity(), R.string.favorite_adding_title, R.string.favorite_adding_description);
                        SharedPreffUtils.disableFavoritesPopup();
                    }
                } else {
                    AnalyticsManager.logEventWithUserState(R.string.event_selected_remove_favorite);
                    App.graph().localContentManager().deleteFavorite(episode.getPrimaryId());
                }
            }
        });
    }

    private void setUpAddToPlayListBtn(ImageView imageView) {
        if (imageView == null) return;

        boolean enablePlayListBtn = constants.map(Constants::isPlayListsEnabled).orElse(false);

        if (!enablePlayListBtn) {
            imageView.setVisibility(View.GONE);
            return;
        }

        // The icon mirrors current membership: the unlist image when the episode is already in a
        // playlist, the list image otherwise.
        imageView.setImageResource(episode.isAddedToPlaylist() ? R.drawable.button_unlist : R.drawable.button_list);

        imageView.setOnClickListener(v -> {
            if (TextUtils.isEmpty(App.getInstance().getToken())) {
                showLoginAlert(getString(R.string.need_login_playlists), R.string.event_locked_alert);
            } else {
                // Removal needs a known parentId; any other case goes to the add screen, which
                // only opens when the host activity is CODESMainActivity.
                if (episode.isAddedToPlaylist() && parentId != null) {
                    removeFromPlayList();
                } else if (getActivity() instanceof CODESMainActivity) {
                    ((CODESMainActivity) getActivity()).openAddToPlayListScreen(episode);
                }
            }
        });
    }

    private void setUpDownloadsBtn(CheckBox checkBox) {
        if (checkBox == null) return;

        boolean enableDownloadsBtn = constants.map(Constants::isDownloadsEnabled).orElse(false);

        if (!enableDownloadsBtn) {
            checkBox.setVisibility(View.GONE);
            return;
        }

        // Both finished and in-progress downloads count as saved, and isSaved is also captured for
        // the not-logged-in revert below.
        boolean isSaved = App.graph().downloadsManager().isEpisodeDownloadedOrLoading(episode.getPrimaryId());
        checkBox.setChecked(isSaved);

        checkBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            AnalyticsManager.logEventWithUserState(R.string.event_selected_download);
            if (TextUtils.isEmpty(App.getInstance().getToken())) {
                // Without a token the box returns to its initial state rather than to unchecked.
                compoundButton.setChecked(isSaved);
                showLoginAlert(getString(R.string.download_notloggedin_description), R.string.event_download);
            } else {
                if (compoundButton.isChecked()) {
                    // A new download starts only while the downloaded count is below downloadsMax,
                    // and only for premium users; with a max of 5, four downloads allow it and
                    // five refuse it, unchecking the box.
                    if (downloadsMax > App.graph().downloadsManager().getDownloadedEpisodes().size()) {
                        if (UserInfoLiveData.isPremiumUser()) {
                            App.graph().downloadsManager().startEpisodeDownload(episode);
                            AnalyticsManager.logEvent(R.string.event_download_alert, "Alert", "Ok");
                            showOpenDownloadsDialog();
                        } else {
                            compoundButton.setChecked(false);
                            DialogUtils.showAlert(getActivity(), R.string.not_premium_title, R.string.download_premiumonly_description);
                        }
                        return;
                    } else {
                        compoundButton.setChecked(false);
                        AnalyticsManager.logEvent(R.string.event_download_alert, "Alert", "Max Video Reached");
                        DialogUtils.showAlert(getActivity(), R.string.download_maxtoons_title, R.string.download_maxtoons_description);
                    }
                } else {
                    // Unchecking removes the download with an empty completion callback.
                    App.graph().downloadsManager().removeDownload(episode, () -> {
                    });
                }
            }
        });


    }

    /**
     * Only the open-downloads button has a listener, which routes to the downloads nav; OK has
     * none.
     */
    public void showOpenDownloadsDialog() {
        DialogUtils.showAlert(getActivity(),
                R.string.download_adding_title,
                R.string.download_adding_description,
                R.string.ok, null, R.string.open_downloads, (dialogInterface, i) -> RoutingManager.routeToNav("downloads"));
    }

    /**
     * eventName goes to the dialog helper and is also logged with Alert and Login/Register when
     * the user chooses to log in, before redirecting to the loginregister nav.
     */
    private void showLoginAlert(String message, @StringRes int eventName) {
        DialogUtils.showLoginAlert(getActivity(),
                message,
                eventName,
                (dialogInterface, i) -> {
                    AnalyticsManager.logEvent(eventName, "Alert", "Login/Register");
                    redirectToNav("loginregister");
                });
    }

    private void removeFromPlayList() {
        Timber.d("Remove %s from playList", episode.getName());

        // Asks the API to remove the episode, identified by primary id and parent type, from
        // playlist parentId; the reply arrives in onEpisodeRemovedFromPlaylist.
        App.graph().apiClient().removeContentFromPlaylist(
                parentId,
                episode.getParentType(),
                episode.getPrimaryId(),
                response -> onEpisodeRemovedFromPlaylist(response));
    }

    private void onEpisodeRemovedFromPlaylist(ResponseContainer<PlaylistOperationResponse> response) {
        try {
            // getData can throw DataRequestException, in which case only the error is logged:
            // local content is unchanged, no event is posted and the panel stays open.
            PlaylistOperationResponse playlistOperationResponse = response.getData();

            // The server decides whether the whole playlist is gone: if so it is deleted locally
            // by parentId, otherwise the local copy is replaced with the returned playlist.
            if (playlistOperationResponse.shouldDeletePlaylist()) {
                App.graph().localContentManager().deletePlaylist(parentId);
            } else {
                App.graph().localContentManager().updatePlaylist(playlistOperationResponse.getPlaylist());
            }

            Timber.d("POST PlaylistUpdatedEvent");
            // Posted only after local content has been updated, so listeners reading it see the
            // change.
            EventBus.getDefault().post(new PlaylistUpdatedEvent(PlaylistUpdatedEvent.PlaylistEventType.PLAYLIST_ELEMENT_DELETED));

            // This panel closes first; when the playlist was deleted, the grandparent screen is
            // closed as well.
            popBackStackSafely();
            if (playlistOperationResponse.shouldDeletePlaylist()) {
                closeParentFragment();
            }

        } catch (DataRequestException e) {
            Timber.e(e);
        }
    }

    private void closeParentFragment() {
        Fragment parent = getParentFragment();
        // Pops the back stack of the fragment manager holding the grandparent; it does nothing
        // when there is no grandparent or it has no manager.
        if (parent != null && parent.getParentFragment() != null) {
            Optional.ofNullable(parent.getParentFragment().getFragmentManager()).ifPresent(FragmentManager::popBackStack);
        }
    }
}
