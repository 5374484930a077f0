/*
 * Hosts video playback in a fragment that works as a compact, floating or full-screen player over
 * one shared playback service. onCreate reads the video and size format from the arguments and
 * starts the service. onResume binds to it, and the connection callback registers this fragment as
 * the service's listener. From then on the service drives the screen: it reports which item is
 * current (ads, cue, video, suggestions), and the fragment swaps the matching child fragment into
 * the playback container and fills in the title, metadata, subtitle and the favourite, download
 * and playlist buttons. Gestures, orientation changes and service callbacks change
 * videoSizeFormat, which decides the layout, the animation and how finish() tears the screen down.
 */
package com.prinorix.playback;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.app.Common;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.Video;
import com.prinorix.helpers.json.JSONObject;
import com.prinorix.livedata.UserInfoLiveData;
import com.prinorix.manager.AnalyticsManager;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Constants;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.manager.messages.MessageManager;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.playback.fragments.AdsBaseFragment;
import com.prinorix.playback.fragments.AdsOptFragment;
import com.prinorix.playback.fragments.AdsStaticFragment;
import com.prinorix.playback.fragments.AdsVideoFragment;
import com.prinorix.playback.fragments.BaseCueFragment;
import com.prinorix.playback.fragments.PollFragment;
import com.prinorix.playback.fragments.ProductOfferingFragment;
import com.prinorix.playback.fragments.VideoFragment;
import com.prinorix.playback.fragments.VideoSuggestionFragment;
import com.prinorix.playback.helpers.PlaybackServiceImpl;
import com.prinorix.playback.service.PlaybackService;
import com.prinorix.ui.CODESMainActivity;
import com.prinorix.ui.base.BaseFragment;
import com.prinorix.ui.utils.PressedEffectStateListDrawable;
import com.prinorix.ui.view.custom.AutoResizeTextView;
import com.prinorix.utils.CODESViewUtils;
import com.prinorix.utils.DialogUtils;
import com.prinorix.utils.SensorOrientationChangeNotifier;
import com.prinorix.utils.SharedPreffUtils;
import com.prinorix.utils.StringUtils;
import com.prinorix.utils.Utils;

import java.util.Map;
import java.util.UUID;

import java8.util.Optional;
import java8.util.stream.RefStreams;
import java8.util.stream.StreamSupport;

import timber.log.Timber;

/**
 * Receives button clicks, playback callbacks from the bound service, and device orientation
 * changes from SensorOrientationChangeNotifier.
 */
public class PlaybackFragment extends BaseFragment implements View.OnClickListener,
                                                              PlaybackServiceImpl.PlaybackListener,
                                                              SensorOrientationChangeNotifier.Listener {

    /**
     * closeFragment looks this fragment up in its parent manager by this tag, so the host must add
     * it under TAG or closing will not remove it.
     */
    public static final String TAG = "PlaybackFragment";

    /**
     * Key for the serialized Video; onCreate reads it back and passes it on to
     * PlaybackServiceImpl.startPlaying.
     */
    private static final String PARAM_VIDEO = "param_video";
    /**
     * Key for the VideoSizeFormat value; onCreate falls back to FULL_LANDSCAPE when the key is
     * missing.
     */
    private static final String PARAM_VIDEO_SIZE = "param_video_size";
    /**
     * Never read in this class; onCreate passes the whole argument bundle, this entry included, to
     * PlaybackServiceImpl.startPlaying.
     */
    private static final String KEY_PARENT_ID = "parent_id";

    /**
     * Builds a FULL instance with no video. onCreate therefore starts nothing and the fragment
     * only attaches to the session already running in the service. onDestroy also leaves that
     * session alone for FULL.
     */
    public static Fragment newFullScreenInstance() {
        PlaybackFragment fragment = new PlaybackFragment();
        Bundle args = new Bundle();
        args.putInt(PARAM_VIDEO_SIZE, VideoSizeFormat.FULL);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Delegates with no parent id and no DRM data, so the full overload skips its DRM entries.
     */
    public static Fragment newInstance(Video video, int videoSizeFormat) {
        return newInstance(video, videoSizeFormat, null);
    }

    public static Fragment newInstance(Video video, int videoSizeFormat, String parentId) {
        return newInstance(video, videoSizeFormat, parentId, null, null, null);
    }

    /**
     * Each call logs the playing-video analytics event and, when an API client and a video exist,
     * increments the video's start count at once, before the fragment is ever shown. The three DRM
     * entries are written only when a scheme UUID is given; without one, the license URL and key
     * properties are dropped.
     */
    public static Fragment newInstance(Video video, int videoSizeFormat, @Nullable String parentId,
                                       @Nullable UUID drmSchemeUuid,
                                       @Nullable String drmLicenseUrl,
                                       @Nullable String[] drmKeyRequestProperties) {
        PlaybackFragment fragment = new PlaybackFragment();

        Bundle args = new Bundle();
        args.putSerializable(PARAM_VIDEO, video);
        if(drmSchemeUuid != null){
            args.putSerializable("drm_scheme_uuid", drmSchemeUuid);
            args.putString("drm_license_url", drmLicenseUrl);
            args.putStringArray("drm_key_request_properties", drmKeyRequestProperties);
        }
        args.putString(KEY_PARENT_ID, parentId);
        args.putInt(PARAM_VIDEO_SIZE, videoSizeFormat);

        AnalyticsManager.logEvent(R.string.event_playing_video);

        if (App.graph().apiClient() != null && video != null) {
            App.graph().apiClient().incrementVideoStart(video);
        }
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.textColor = theme.map(Theme::getTextColor).orElse(Color.BLACK);
        this.edgeMarginPx = theme.map(Theme::getEdgeMarginPx).orElse(0);
        this.tabHeightPx = theme.map(Theme::getTabHeightPx).orElse(0);
        this.navBackgroundHeightPx = theme.map(Theme::getNavBackgroundHeightPx)
                .orElse(0);
        this.assetsHeaderColor = theme.map(Theme::getAssetsHeaderColor)
                .orElse(0);
        this.assetUseLightStyle = theme.map(Theme::isAssetUseLightStyle)
                .orElse(false);
        this.textColorLightStyle = theme.map(Theme::getTextColorLightStyle)
                .orElse(0);
        this.downloadsMax = constants.map(Constants::getDownloadMax).orElse(0.0f);
        if (Utils.isDark(textColor)) {
            this.colorFilter = Color.BLACK;
        }

        Bundle args = getArguments();
        Video video = null;
        if (args != null) {
            video = (Video) args.getSerializable(PARAM_VIDEO);
            videoSizeFormat = args.getInt(PARAM_VIDEO_SIZE, VideoSizeFormat.FULL_LANDSCAPE);

            // After recreation the child manager may still hold the earlier VideoFragment under
            // its tag, so it is reused instead of adding a second one.
            Fragment fragment = getChildFragmentManager().findFragmentByTag("VideoFragment");
            if (fragment instanceof VideoFragment) {
                videoFragment = (VideoFragment) fragment;
            } else {
                videoFragment = VideoFragment.newInstance();
            }
        }

        if (videoFragment == null) {
            DialogUtils.showShortToast(getContext(), "Can't Open Video Fragment");
            finish();
        }

        // Only a non-FULL instance with a video starts the service; a FULL instance relies on the
        // session the compact host already started.
        if (video != null && videoSizeFormat != VideoSizeFormat.FULL) {
            PlaybackServiceImpl.startPlaying(getContext(), video, args);
        }
        // Opening a non-FULL player while the device is already in landscape jumps straight to the
        // full-screen activity.
        if (videoSizeFormat != VideoSizeFormat.FULL && Common.isLandscapeOrientation()) {
            expand();
        }
    }

    @Override
    public void onDestroy() {
        // The compact or floating host owns the service session, so only it stops playback and
        // asks MessageManager to check for pending messages after the player closes.
        if (videoSizeFormat != VideoSizeFormat.FULL) {
            PlaybackServiceImpl.stopPlaying(getContext());
            MessageManager.getInstance().checkMessages();
        }
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_playback, container, false);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        playbackLayout = view.findViewById(R.id.playbackLayout);

        // Compact mode fixes the root to the compact width (half the screen in landscape) and the
        // full screen height.
        if (videoSizeFormat == VideoSizeFormat.COMPACT) {
            playbackLayout.getLayoutParams().width = COMPACT_SCREEN_WIDTH;
            playbackLayout.getLayoutParams().height = SCREEN_HEIGHT;
        }

        playBackContainer = view.findViewById(R.id.playbackContainer);

        if (videoSizeFormat == VideoSizeFormat.COMPACT) {
            playBackContainer.getLayoutParams().height = COMPACT_VIDEO_HEIGHT;
        }

        closeButton = view.findViewById(R.id.close_button);

        // The close button is hidden in the two FULL_ variants but still gets the click listener
        // below.
        if (videoSizeFormat == VideoSizeFormat.FULL_LANDSCAPE ||
            videoSizeFormat == VideoSizeFormat.FULL_PORTRAIT) {
            closeButton.setVisibility(View.GONE);
        }

        closeButton.setOnClickListener(this);
        // Every touch on the root goes through gestureDetector; taps and vertical flings become
        // size changes in handleTouch and handleSwipe.
        view.setOnTouchListener((v, event) -> gestureDetector.onTouchEvent(event));

        videoInfoView = (TextView) view.findViewById(R.id.videoInfoView);
        titleView = (AutoResizeTextView) view.findViewById(R.id.titleView);
        descriptionView = (TextView) view.findViewById(R.id.descriptionView);
        subtitleView = (TextView) view.findViewById(R.id.subtitleView);
        buttonsLayout = view.findViewById(R.id.buttonsLayout);
        floatingCloseButton = (ImageView) view.findViewById(R.id.floatingCloseButton);

        // Formats that do not support rotation show only the video, so all detail views and the
        // floating close button are hidden; the rest are styled and laid out.
        if (!VideoSizeFormat.supportRotation(videoSizeFormat)) {
            titleView.setVisibility(View.GONE);
            videoInfoView.setVisibility(View.GONE);
            descriptionView.setVisibility(View.GONE);
            subtitleView.setVisibility(View.GONE);
            buttonsLayout.setVisibility(View.GONE);
            floatingCloseButton.setVisibility(View.GONE);

        } else {
            setUpButton(floatingCloseButton, R.drawable.close_button);
            initDescriptionView(descriptionView);
            initSubtitleView(subtitleView);
            initTitleView(titleView);
            initVideoInfo(videoInfoView);
            buttonsLayout.setVisibility(View.VISIBLE);
            CODESViewUtils.setMargins(buttonsLayout, edgeMarginPx);
        }
        addToPlayListButton = (ImageView) view.findViewById(R.id.addToPlayListBtn);
        favButton = (CheckBox) view.findViewById(R.id.checkFaveBtn);
        downloadButton = (CheckBox) view.findViewById(R.id.downloadBtn);

        initFloatingPlayPauseButtons(view);
        initFloatingTitleView(view);

        // Applies the visibility rules for the current size format once the views exist.
        updateUI();
    }

    /**
     * The title bar's height is the nav background height plus one edge margin, and it uses the
     * assets header colour as its background.
     */
    private void initTitleView(AutoResizeTextView titleView) {
        titleView.setVisibility(View.VISIBLE);
        titleView.setMaxSpValue(App.graph().fontManager().getNavTitleFont().getSize());
        Utils.applyFont(titleView, App.graph().fontManager().getNavTitleFont(), textColor);
        ConfigurationManager.setShadowLayer(titleView);
        titleView.getLayoutParams().height = navBackgroundHeightPx + edgeMarginPx;
        titleView.setBackgroundColor(assetsHeaderColor);
    }

    private void initVideoInfo(@NonNull TextView videoInfoView) {
        videoInfoView.setVisibility(View.VISIBLE);
        Utils.applyFont(videoInfoView, App.graph().fontManager().getSecondaryFont());
        CODESViewUtils.setMargins(videoInfoView, edgeMarginPx, edgeMarginPx, edgeMarginPx, 0);
    }

    private void initDescriptionView(TextView descriptionView) {
        descriptionView.setVisibility(View.VISIBLE);
        Utils.applyFont(descriptionView, App.graph().fontManager().getPrimaryFont());
        descriptionView.setTextColor(textColor);
        CODESViewUtils.setMargins(descriptionView, edgeMarginPx, 0, edgeMarginPx, edgeMarginPx);
        // The light style replaces the text colour set a few lines above.
        if (assetUseLightStyle) {
            descriptionView.setTextColor(textColorLightStyle);
        }
    }

    private void initSubtitleView(TextView subtitleView) {
        subtitleView.setVisibility(View.VISIBLE);
        Utils.applyFont(subtitleView, App.graph().fontManager().getSecondaryFont());
        CODESViewUtils.setMarginsStartEnd(subtitleView, edgeMarginPx);
    }

    /**
     * The listener is removed before setChecked so showing the stored state does not start or
     * cancel a download. wasDownloaded is the state the box returns to when the user is not logged
     * in.
     */
    private void updateDownloadButton(@NonNull final Video video) {
        boolean downloads = false;
        if (App.graph() != null) {
            if (App.graph().downloadsManager() != null) {
                downloads = App.graph().downloadsManager().isEpisodeDownloadedOrLoading(video.getPrimaryId());
            }
        }
        final boolean wasDownloaded = downloads;
        downloadButton.setOnCheckedChangeListener(null);
        downloadButton.setChecked(downloads);
        downloadButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Each toggle is logged, including toggles that are reverted below.
            AnalyticsManager.logEventWithUserState(R.string.event_selected_download);
            // With no token the box is put back to its earlier state and a login prompt is shown
            // instead.
            if (TextUtils.isEmpty(App.getInstance().getToken())) {
                buttonView.setChecked(wasDownloaded);
                showLoginAlert(getString(R.string.download_notloggedin_description), R.string.event_download);
            } else {
                if (buttonView.isChecked()) {
                    // The count must stay strictly below the limit. With downloadsMax 5 and 4
                    // stored episodes, 5 > 4 allows a new download, but with 5 stored it is
                    // refused. If constants are absent, downloadsMax is 0 and every attempt gets
                    // the max-reached alert.
                    if (downloadsMax > App.graph().downloadsManager().getDownloadedEpisodes().size()) {
                        // Only premium users may download; for anyone else the check is undone and
                        // an alert explains why.
                        if (UserInfoLiveData.isPremiumUser()) {
                            App.graph().downloadsManager().startEpisodeDownload(video);
                            AnalyticsManager.logEvent(R.string.event_download_alert, "Alert", "Ok");
                            showOpenDownloadsDialog();
                        } else {
                            buttonView.setChecked(false);
                            DialogUtils.showAlert(getActivity(), R.string.not_premium_title,
                                                  R.string.download_premiumonly_description);
                        }
                    } else {
                        buttonView.setChecked(false);
                        AnalyticsManager.logEvent(R.string.event_download_alert, "Alert", "Max Video Reached");
                        DialogUtils.showAlert(getActivity(), R.string.download_maxtoons_title,
                                              R.string.download_maxtoons_description);
                    }
                } else {
                    // Unchecking removes the download; the completion callback is empty, so
                    // nothing in the UI reacts when removal finishes.
                    App.graph().downloadsManager().removeDownload(video, () -> {
                    });
                }
            }
        });
    }

    /**
     * The positive button only closes the dialog; the second button routes to the downloads nav
     * screen.
     */
    public void showOpenDownloadsDialog() {
        DialogUtils.showAlert(getActivity(), R.string.download_adding_title,
                              R.string.download_adding_description, R.string.ok, null,
                              R.string.open_downloads,
                              ((dialog, which) -> RoutingManager.routeToNav("downloads")));
    }

    /**
     * Visible only when constants exist and downloads are enabled; an empty Optional hides the
     * button.
     */
    private void updateVisibilityDownloadsBtn() {
        int visibility = constants.map(Constants::isDownloadsEnabled)
                .map(b -> b ? View.VISIBLE : View.GONE).orElse(View.GONE);
        downloadButton.setVisibility(visibility);
    }

    /**
     * Same rule as the downloads button, using the favourites flag with false as its argument.
     */
    private void updateVisibilityFavBtn() {
        int visibility = constants.map(c -> c.isFavoritesEnabled(false)).map(b -> b ? View.VISIBLE : View.GONE).orElse(View.GONE);
        favButton.setVisibility(visibility);
    }

    /**
     * Same rule again, driven by the playlists flag.
     */
    private void updateVisibilityAddToPlayList() {
        int visibility = constants.map(Constants::isPlayListsEnabled)
                .map(b -> b ? View.VISIBLE : View.GONE).orElse(View.GONE);
        addToPlayListButton.setVisibility(visibility);
    }

    /**
     * The existing listener is removed before the stored favourite state is shown so that step
     * does not write anything back.
     */
    private void updateFavButton(@NonNull final Video video) {
        favButton.setOnCheckedChangeListener(null);
        favButton.setChecked(video.isFavorite());
        favButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (TextUtils.isEmpty(App.getInstance().getToken())) {
                // Without a token only checking matters. The setChecked(false) below re-enters
                // this listener with isChecked false, and that early return stops it from
                // prompting a second time.
                if (!isChecked) return;
                AnalyticsManager.logEventWithUserState(R.string.event_selected_add_favorite);
                buttonView.setChecked(false);
                showLoginAlert(getString(R.string.favorite_mark_description), R.string.event_favorite);
            } else {
                // When localContentManager is null, the box still toggles but nothing is stored.
                if (App.graph().localContentManager() != null) {
                    if (buttonView.isChecked()) {
                        AnalyticsManager.logEventWithUserState(R.string.event_selected_add_favorite);
                        App.graph().localContentManager().addFavorite(video);
                        // The confirmation popup is shown once, and then the shared preference
                        // turns it off for later favourites.
                        if (SharedPreffUtils.isEnableFavoritesPopup()) {
                            DialogUtils.showAlert(getActivity(), R.string.favorite_adding_title,
                                                  R.string.favorite_adding_description);
                            SharedPreffUtils.disableFavoritesPopup();
                        }
                    } else {
                        AnalyticsManager.logEventWithUserState(R.string.event_selected_remove_favorite);
                        App.graph().localContentManager().deleteFavorite(video.getPrimaryId());
                    }
                }
            }
        });
    }

    /**
     * The icon shows whether the video is already in a playlist. A click opens the add screen only
     * when it is not in one yet and the host is CODESMainActivity.
     */
    private void updateAddToPlayList(@NonNull final Video video) {
        addToPlayListButton.setImageResource(
                video.isAddedToPlaylist() ? R.drawable.button_unlist : R.drawable.button_list);
        addToPlayListButton.setOnClickListener(view -> {
            if (TextUtils.isEmpty(App.getInstance().getToken())) {
                showLoginAlert(getString(R.string.need_login_playlists), R.string.event_locked_alert);
            } else {
                if (!video.isAddedToPlaylist() && getActivity() instanceof CODESMainActivity) {
                    ((CODESMainActivity) getActivity()).openAddToPlayListScreen(video);
                }
            }
        });
    }

    /**
     * Does nothing once the fragment is detached. The login/register button logs the same eventId
     * that triggered the alert and then routes to the login nav target.
     */
    private void showLoginAlert(String message, @StringRes int eventId) {
        if (getActivity() != null) {
            DialogUtils.showLoginAlert(getActivity(), message, eventId, ((dialog, which) -> {
                AnalyticsManager.logEvent(eventId, "Alert", "Login/Register");
                redirectToNav("loginregister");
            }));
        }
    }

    /**
     * The floating title uses a fixed 14sp size, unlike the themed title view.
     */
    private void initFloatingTitleView(@NonNull View view) {
        floatingTitleView = (TextView) view.findViewById(R.id.floatingTitleView);
        ConfigurationManager.setShadowLayer(floatingTitleView);
        Utils.applyFont(floatingTitleView, App.graph().fontManager().getPrimaryFont());
        floatingTitleView.setTextSize(14);
        floatingTitleView.setTextColor(textColor);
    }

    /**
     * Both icons get colorFilter, which onCreate may have switched to black for dark themes.
     */
    private void initFloatingPlayPauseButtons(@NonNull View view) {
        playButton = (ImageView) view.findViewById(R.id.button_play);
        playButton.setOnClickListener(this);
        playButton.setColorFilter(colorFilter);
        pauseButton = (ImageView) view.findViewById(R.id.button_pause);
        pauseButton.setOnClickListener(this);
        pauseButton.setColorFilter(colorFilter);
    }

    @Override
    public void onResume() {
        super.onResume();
        PlaybackServiceImpl.bindPlaying(getContext(), connection);
        if (!Common.isLandscapeOrientation()) {
            SensorOrientationChangeNotifier.add(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!Common.isLandscapeOrientation()) {
            SensorOrientationChangeNotifier.remove(this);
        }
        if (getActivity() != null) {
            if (bound) {
                playbackService.setPlaybackListener(null);
                playbackService.unbind();
            }
            getActivity().unbindService(connection);
        }
        bound = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            PlaybackServiceImpl.bindPlaying(getContext(), connection);
        } else {
            DialogUtils.showLongToast(getContext(), "Storage access denied");
            finish();
        }
    }

    /**
     * Stops whatever child is in the container before the screen is torn down.
     */
    public void cancel() {
        cancelPlayback();
        finish();
    }

    /**
     * Teardown depends on the format. COMPACT and FLOATING remove this fragment from its parent.
     * FULL returns RESULT_CANCEL, which the compact host's onActivityResult turns into its own
     * finish(). FULL_PORTRAIT and FULL_LANDSCAPE remove the fragment and also finish the activity.
     */
    public void finish() {
        FragmentActivity activity = getActivity();

        if (activity == null) {
            return;
        }

        switch (videoSizeFormat) {
            case VideoSizeFormat.COMPACT:
            case VideoSizeFormat.FLOATING: {
                closeFragment();
                break;
            }
            case VideoSizeFormat.FULL: {
                activity.setResult(FullScreenPlaybackActivity.RESULT_CANCEL, null);
                activity.finish();
                break;
            }
            case VideoSizeFormat.FULL_PORTRAIT:
            case VideoSizeFormat.FULL_LANDSCAPE: {
                closeFragment();
                activity.finish();
                break;
            }
            default:
                break;
        }
    }

    private static final int ANIMATION_DURATION = 700;
    private static final int MAX_VELOCITY_Y = 1000;

    /**
     * These static sizes are computed once, when the class loads, from the system display metrics,
     * so they keep the dimensions and orientation of that moment.
     */
    private static final int SCREEN_WIDTH = Resources.getSystem().getDisplayMetrics().widthPixels;
    private static final int SCREEN_HEIGHT = Resources.getSystem().getDisplayMetrics().heightPixels;
    /**
     * In landscape the compact player takes half the width; e.g. 1920 wide gives 960, while
     * portrait 1080 stays 1080.
     */
    private static final int COMPACT_SCREEN_WIDTH = Common.isLandscapeOrientation() ? SCREEN_WIDTH / 2 : SCREEN_WIDTH;
    private static final int SCREEN_CENTER_X = SCREEN_WIDTH / 2;

    private static final int COMPACT_VIDEO_WIDTH = COMPACT_SCREEN_WIDTH;
    /**
     * 0.5625 is a 9:16 height-to-width ratio; 1080 wide gives (int) 607.5 = 607.
     */
    private static final int COMPACT_VIDEO_HEIGHT = (int) (COMPACT_VIDEO_WIDTH * 0.5625f);
    /**
     * The floating player is 40% of the compact width: 1080 gives 432 wide and (int) 243.0 = 243
     * high.
     */
    private static final int FLOATING_WIDTH = (int) (COMPACT_VIDEO_WIDTH * 0.4f);
    private static final int FLOATING_HEIGHT = (int) (FLOATING_WIDTH * 0.5625f);

    /**
     * Both Optionals are read when the fragment object is built, and onCreate maps them with
     * defaults for the empty case.
     */
    private Optional<Theme> theme = ConfigurationManager.getTheme();
    private Optional<Constants> constants = ConfigurationManager.getConstants();

    @ColorInt
    private int textColor = Color.BLACK;
    @ColorInt
    private int colorFilter = Color.WHITE;
    private View playbackLayout;
    private AutoResizeTextView titleView;
    private TextView subtitleView;
    private TextView descriptionView;
    private TextView videoInfoView;
    private View buttonsLayout;
    private TextView floatingTitleView;

    private View playBackContainer;
    private View closeButton;
    private ImageView addToPlayListButton;
    private CheckBox downloadButton;
    private ImageView floatingCloseButton;
    private CheckBox favButton;
    private ImageView playButton;
    private ImageView pauseButton;

    private VideoFragment videoFragment;
    private int videoSizeFormat;
    private float downloadsMax;

    private boolean bound = false;

    private int edgeMarginPx = 0;
    private int tabHeightPx;
    protected int navBackgroundHeightPx;
    @ColorInt
    protected int assetsHeaderColor;
    protected boolean assetUseLightStyle;

    @ColorInt
    protected int textColorLightStyle;

    /**
     * ADS_LOADING is the starting value that the first service connection compares against the
     * service's real current item.
     */
    private PlaybackServiceImpl.PlaybackItem currentPlaybackItem = PlaybackServiceImpl.PlaybackItem.ADS_LOADING;

    /**
     * onDown returns true so the detector keeps getting the rest of each gesture through the root
     * touch listener.
     */
    private GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            handleTouch();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Positive velocityY means a downward fling. Only flings faster than 1000 px/s either
            // way count, e.g. -1500 is a swipe up and 800 is ignored.
            if (velocityY > MAX_VELOCITY_Y) {
                handleSwipe(false);
            } else if (velocityY < -MAX_VELOCITY_Y) {
                handleSwipe(true);
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    });

    public int getVideoSizeFormat() {
        return videoSizeFormat;
    }

    /**
     * A tap only matters on the floating player, where it grows it back to compact.
     */
    private void handleTouch() {
        if (videoSizeFormat == VideoSizeFormat.FLOATING) {
            maximize();
        }
    }

    /**
     * Compact: up goes full screen, down floats. Floating: up returns to compact, down closes.
     * Full: down finishes the activity. Other formats ignore swipes.
     */
    private void handleSwipe(boolean swipeUp) {
        switch (videoSizeFormat) {
            case VideoSizeFormat.COMPACT: {
                if (swipeUp) {
                    expand();
                } else {
                    minimize();
                }
                break;
            }
            case VideoSizeFormat.FLOATING: {
                if (swipeUp) {
                    maximize();
                } else {
                    cancel();
                }
                break;
            }
            case VideoSizeFormat.FULL: {
                if (!swipeUp && getActivity() != null) {
                    getActivity().finish();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Hands this fragment to FullScreenPlaybackActivity, whose result comes back through
     * onActivityResult.
     */
    public void expand() {
        FullScreenPlaybackActivity.startWith(this);
    }

    private void minimize() {
        animate(true);
    }

    private void maximize() {
        animate(false);
    }

    /**
     * The new format is set and sent to the service before the animation runs, so updateUI at the
     * end already sees the target state. Controls and details are hidden during the motion and
     * shown again by updateUI when the animation ends.
     */
    private void animate(boolean minimize) {
        View view = getView();
        if (view == null) {
            return;
        }

        videoSizeFormat = minimize ? VideoSizeFormat.FLOATING : VideoSizeFormat.COMPACT;
        if (bound) {
            playbackService.updateVideoSizeFormat(videoSizeFormat);
        }

        floatingCloseButton.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        pauseButton.setVisibility(View.GONE);
        setVisibleDetailsFields(false);

        int minBottomAnimValue = minBottomEdge();
        // Steps per percent of progress: the full screen height, the edge margin, and the
        // horizontal gap between screen centre and the compact half-width.
        final float heightAnimStep = SCREEN_HEIGHT / 100f;
        final float horizontalMarginAnimStep = edgeMarginPx / 100f;
        final float horizontalAnimStep = (SCREEN_CENTER_X - COMPACT_SCREEN_WIDTH / 2f) / 100;
        final int screenCenterAberration = SCREEN_CENTER_X - COMPACT_SCREEN_WIDTH / 2;

        ValueAnimator animator = ValueAnimator.ofInt(0, 20);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(anim -> {
            // The animated fraction is scaled to 0..100 over the 700 ms run.
            float value = anim.getAnimatedFraction() * 100;

            // visible height of the player measured from the bottom of the screen
            int translationY;
            // With SCREEN_HEIGHT 2000 the step is 20; minimizing at value 25 gives translationY 20
            // * 75 = 1500, so the view top goes to 2000 - 1500 = 500.
            if (minimize) {
                translationY = (int) (heightAnimStep * ((100) - value));
            } else {
                translationY = (int) (heightAnimStep * value);
            }

            // Above the floor from minBottomEdge, the player slides and narrows symmetrically;
            // once at or below it, it is held at the floor and only its side margins change.
            if (translationY > minBottomAnimValue) {
                view.setY(SCREEN_HEIGHT - translationY);
                float translationX;
                if (minimize) {
                    translationX = horizontalAnimStep * value;
                } else {
                    translationX = screenCenterAberration - horizontalAnimStep * value;
                }
                view.setX(translationX);
                view.getLayoutParams().width = SCREEN_WIDTH - (int) translationX * 2;

            } else {
                view.setY(SCREEN_HEIGHT - minBottomAnimValue);
                float marginValue;
                if (minimize) {
                    marginValue = horizontalMarginAnimStep * (value);
                } else {
                    marginValue = horizontalMarginAnimStep * (20 - value);
                }
                view.setX(screenCenterAberration + marginValue);
                view.getLayoutParams().width = COMPACT_SCREEN_WIDTH - (int) marginValue * 2;
            }

            // The layout always keeps room for the floating player on top of the visible offset,
            // e.g. 1500 + 243 = 1743.
            int playBackLayoutHeight = translationY + FLOATING_HEIGHT;

            playbackLayout.getLayoutParams().height = playBackLayoutHeight;

            view.getLayoutParams().height = playBackLayoutHeight;

            // The video container follows the layout height but never exceeds the compact video
            // height.
            if (playBackLayoutHeight < COMPACT_VIDEO_HEIGHT) {
                calculateVideoSize(playBackLayoutHeight);
            } else {
                calculateVideoSize(COMPACT_VIDEO_HEIGHT);
            }

            playbackLayout.requestLayout();
        });

        // Once the motion ends, compact dimensions are restored where needed and visibility is
        // applied for the new format.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                updateScreenDimentions();
                updateUI();
            }
        });

        animator.start();

    }

    /**
     * Only after returning to COMPACT: the layout is centred horizontally at the compact width and
     * the root again fills the screen height.
     */
    private void updateScreenDimentions() {
        View view = getView();
        if (videoSizeFormat == VideoSizeFormat.COMPACT && view != null) {
            playbackLayout.setX(SCREEN_CENTER_X - COMPACT_SCREEN_WIDTH / 2f);
            playbackLayout.getLayoutParams().width = COMPACT_SCREEN_WIDTH;
            view.getLayoutParams().height = SCREEN_HEIGHT;
            playbackLayout.getLayoutParams().height = view.getHeight();
            playbackLayout.requestLayout();
        }
    }

    /**
     * Gives the smallest visible height, measured from the screen bottom, that animate lets the
     * player shrink to; it includes the floating player height and the edge margin.
     */
    private int minBottomEdge() {
        if ("APP_STRUCTURE_TABBED".equals("APP_STRUCTURE_MENU")) {
            return FLOATING_HEIGHT + tabHeightPx + edgeMarginPx;
        } else {
            return FLOATING_HEIGHT + edgeMarginPx;
        }
    }

    /**
     * Keeps the compact aspect ratio for a given height, and returns early when the height is
     * unchanged. With 607 compact height, 1080 width and viewHeight 400, ratio is 1.5175 and width
     * is (int) 711.7 = 711.
     */
    private void calculateVideoSize(int viewHeight) {
        if (viewHeight == playBackContainer.getLayoutParams().height) {
            return;
        }

        playBackContainer.getLayoutParams().height = viewHeight;
        float ratio = (float) COMPACT_VIDEO_HEIGHT / (float) viewHeight;
        float width = COMPACT_VIDEO_WIDTH / ratio;
        playBackContainer.getLayoutParams().width = (int) width;
    }

    /**
     * FULL_PORTRAIT and FULL_LANDSCAPE fall to default and keep their current visibility. Child
     * fragments are told about the new format only while this fragment is added.
     */
    private void updateUI() {
        switch (videoSizeFormat) {
            case VideoSizeFormat.COMPACT:
                setVisibleDetailsFields(true);
                floatingCloseButton.setVisibility(View.GONE);
                break;
            case VideoSizeFormat.FLOATING:
                setVisibleDetailsFields(false);
                floatingCloseButton.setVisibility(View.VISIBLE);
                break;
            case VideoSizeFormat.FULL:
                setVisibleDetailsFields(false);
                floatingCloseButton.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        updateFloatingDetails();
        if (!isAdded()) {
            return;
        }
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment instanceof AdsBaseFragment) {
                ((AdsBaseFragment) fragment).updateUi();
            } else if (fragment instanceof VideoSuggestionFragment) {
                ((VideoSuggestionFragment) fragment).onUpdateVideoSizeFormat();
            }
        }
    }

    /**
     * The close button is grouped with the detail fields, so it shows and hides with them.
     */
    private void setVisibleDetailsFields(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        titleView.setVisibility(visibility);
        videoInfoView.setVisibility(visibility);
        descriptionView.setVisibility(visibility);
        subtitleView.setVisibility(visibility);
        buttonsLayout.setVisibility(visibility);
        closeButton.setVisibility(visibility);
    }

    /**
     * Only the floating player shows this title and play/pause pair, and it needs the bound
     * service to read the playing state and current video.
     */
    private void updateFloatingDetails() {
        if (videoSizeFormat != VideoSizeFormat.FLOATING || !bound) {
            return;
        }

        updatePlayPauseButton(playbackService.isVideoPlaying());
        switch (currentPlaybackItem) {
            case ADS_VIDEO:
            case ADS_VAST:
            case ADS_OP_VIDEO:
            case ADS_STATIC:
                floatingTitleView.setText(getString(R.string.advertisement));
                break;
            case VIDEO:
                if (!bound) {
                    return;
                }
                Video currentVideo = playbackService.getCurrentVideo();
                if (currentVideo != null) {
                    floatingTitleView.setText(currentVideo.getName());
                }
                break;
            case SUGGESTIONS:
                floatingTitleView.setText(R.string.up_next);
                break;
            default:
                break;
        }
    }

    /**
     * Play and pause swap their own visibility at once and forward the command to the
     * VideoFragment. Both close buttons run the full cancel path.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_pause:
                playButton.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.GONE);
                videoFragment.onPausePressed();
                break;
            case R.id.button_play:
                playButton.setVisibility(View.GONE);
                pauseButton.setVisibility(View.VISIBLE);
                videoFragment.onPlayPressed();
                break;
            case R.id.close_button:
            case R.id.floatingCloseButton:
                cancel();
                break;
            default:
                break;
        }
    }

    /**
     * Usable only while bound is true; the connection sets it and onPause clears the listener on
     * it.
     */
    private PlaybackService playbackService;
    /**
     * On connect the listener is registered and the size format pushed before bind(), so the
     * service knows both when it starts reporting. Playback is restarted only when the service's
     * current item differs from the last item this fragment saw; a reconnect with the same item,
     * e.g. VIDEO both sides, leaves it running.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            PlaybackServiceImpl.PlayerBinder binder = (PlaybackServiceImpl.PlayerBinder) service;
            playbackService = binder.getService();
            playbackService.setPlaybackListener(PlaybackFragment.this);
            playbackService.updateVideoSizeFormat(videoSizeFormat);
            playbackService.bind();
            bound = true;

            if (currentPlaybackItem != playbackService.getCurrentPlaybackItem()) {
                playbackService.startPlayback();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is reset; playbackService keeps its last reference.
            bound = false;
        }
    };

    /**
     * Clears the service session when bound, then removes this fragment by TAG, allowing state
     * loss so closing still works after the state has been saved.
     */
    private void closeFragment() {
        if (bound) {
            playbackService.clear();
        }
        if (getFragmentManager() != null) {
            Fragment fragment = getFragmentManager().findFragmentByTag(PlaybackFragment.TAG);
            if (fragment != null) {
                getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        }
    }

    /**
     * Looks only at the child currently in the playback container and calls the matching cancel
     * for its type.
     */
    private void cancelPlayback() {
        Fragment playback = getChildFragmentManager().findFragmentById(R.id.playbackContainer);
        if (playback instanceof AdsBaseFragment) {
            ((AdsBaseFragment) playback).cancel();
        } else if (playback instanceof VideoFragment) {
            ((VideoFragment) playback).cancel();
        } else if (playback instanceof BaseCueFragment) {
            ((BaseCueFragment) playback).cancel();
        }
    }

    private void setUpButton(ImageView button, @DrawableRes int id) {
        button.setImageDrawable(wrapButtonDrawable(id));
        button.setOnClickListener(this);
    }

    /**
     * Wraps the drawable in PressedEffectStateListDrawable to give it its pressed look.
     */
    @NonNull
    protected Drawable wrapButtonDrawable(@DrawableRes int resId) {
        return new PressedEffectStateListDrawable(getResources().getDrawable(resId));
    }

    /**
     * A cancel result from the full-screen activity closes this compact host as well.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FullScreenPlaybackActivity.REQUEST_CODE && FullScreenPlaybackActivity.RESULT_CANCEL == resultCode) {
            finish();
        }
    }

    @Override
    public void onUpdateVideoState(boolean isPlaying) {
        updatePlayPauseButton(isPlaying);
    }

    /**
     * Button visibility is refreshed from constants first, and then every detail view and button
     * listener is bound to the new video.
     */
    @Override
    public void onVideoUpdated(@NonNull Video video) {
        updateVisibilityAddToPlayList();
        updateVisibilityFavBtn();
        updateVisibilityDownloadsBtn();

        titleView.setText(video.getName());
        videoInfoView.setText(StringUtils.getVideoMetaInfo(video));
        descriptionView.setText(video.getDescription());
        subtitleView.setText(getSubtitle(video));
        updateAddToPlayList(video);
        updateFavButton(video);
        updateDownloadButton(video);
        floatingTitleView.setText(video.getName());
    }

    /**
     * Every known child is removed synchronously before the one for the new item is added, so the
     * container never holds two. ADS_VIDEO and ADS_VAST share AdsVideoFragment, and items with no
     * case leave the container empty.
     */
    @Override
    public void onUpdatedCurrentItem(@NonNull PlaybackServiceImpl.PlaybackItem item) {
        currentPlaybackItem = item;
        Timber.d("onUpdatedCurrentItem: %s", item.name());
        clearAllChildFragments();
        switch (item) {
            case ADS_VIDEO:
            case ADS_VAST: {
                startAds(AdsVideoFragment.newInstance());
                break;
            }
            case ADS_OP_VIDEO: {
                startAds(AdsOptFragment.newInstance());
                break;
            }
            case ADS_STATIC: {
                startAds(AdsStaticFragment.newInstance());
                break;
            }
            case POLL: {
                startCue(PollFragment.newInstance(), "PollFragment");
                break;
            }
            case PRODUCT_OFFERING: {
                startCue(ProductOfferingFragment.newInstance(), "ProductOfferingFragment");
                break;
            }
            case VIDEO: {
                startVideo();
                break;
            }
            case SUGGESTIONS: {
                startVideoSuggestion();
                break;
            }
            default:
                break;
        }
        // The floating title and play/pause state follow the new item at once.
        updateFloatingDetails();
    }

    /**
     * The service's size toggle moves compact to full screen; in full screen it finishes the
     * activity and returns to the compact host.
     */
    @Override
    public void onUpdateVideoSize() {
        switch (videoSizeFormat) {
            case VideoSizeFormat.COMPACT: {
                expand();
                break;
            }
            case VideoSizeFormat.FULL: {
                if (this.getActivity() != null) {
                    this.getActivity().finish();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Minimizing from the service is honoured only from COMPACT.
     */
    @Override
    public void onMinimizePressed() {
        if (videoSizeFormat == VideoSizeFormat.COMPACT) {
            minimize();
        }
    }

    @Override
    public void goHome() {
        finish();
    }

    /**
     * The route is queued before finish() so it is still pending after the player closes.
     */
    @Override
    public void routeReference(CODESContentObject pendingNav) {
        RoutingManager.addRoute(pendingNav);
        finish();
    }

    /**
     * The tags must match those used by startAds, startCue, startVideoSuggestion and startVideo; a
     * child added under another tag would survive.
     */
    private void clearAllChildFragments(){
        removeFragmentIfExist("PollFragment");
        removeFragmentIfExist("ProductOfferingFragment");
        removeFragmentIfExist("AdsBaseFragment");
        removeFragmentIfExist("VideoSuggestionFragment");
        removeFragmentIfExist("VideoFragment");
    }

    /**
     * Always reuses the single videoFragment chosen in onCreate, so player state is kept between
     * items.
     */
    private void startVideo() {
        if (!videoFragment.isAdded()) {
            setFragment(getChildFragmentManager(), videoFragment, false, "VideoFragment");
        }
    }

    /**
     * Every ad type shares one tag, so clearAllChildFragments removes whichever ad fragment is
     * showing.
     */
    private void startAds(Fragment fragment) {
        addIfNotExist(getChildFragmentManager(), "AdsBaseFragment", fragment);
    }

    private void startCue(Fragment fragment, String tag){
        addIfNotExist(getChildFragmentManager(), tag, fragment);
    }

    private void startVideoSuggestion() {
        addIfNotExist(getChildFragmentManager(), "VideoSuggestionFragment", VideoSuggestionFragment.newInstance());
    }

    /**
     * commitNow runs the removal synchronously, so a following add in the same callback does not
     * find the old fragment by its tag.
     */
    private void removeFragmentIfExist(String tag){
        Fragment fragment = getChildFragmentManager().findFragmentByTag(tag);
        if(fragment != null){
            getChildFragmentManager().beginTransaction().remove(fragment).commitNowAllowingStateLoss();
        }
    }

    /**
     * An existing fragment with the tag takes the place of the new instance passed in, which is
     * then dropped.
     */
    private static void addIfNotExist(FragmentManager fragmentManager, String tag, Fragment fragment) {
        Fragment fragmentByTag = fragmentManager.findFragmentByTag(tag);
        if (fragmentByTag != null) {
            fragment = fragmentByTag;
        }
        if (!fragment.isAdded()) {
            setFragment(fragmentManager, fragment, false, tag);
        }
    }

    /**
     * Ignores null or already-added fragments. Every caller here passes false for the back stack,
     * and commitNow makes the child available at once.
     */
    private static void setFragment(FragmentManager fragmentManager, Fragment fragment, boolean addToBackStack, @Nullable String tag) {
        if (fragment != null && !fragment.isAdded()) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.playbackContainer, fragment, tag);
            if (addToBackStack) {
                fragmentTransaction.addToBackStack(null);
            }
            fragmentTransaction.commitNow();
        }
    }

    /**
     * The play/pause pair appears only on the floating player while a real video item is current;
     * ads and cues hide both.
     */
    private void updatePlayPauseButton(boolean isPlaying) {
        if (videoSizeFormat == VideoSizeFormat.FLOATING && currentPlaybackItem == PlaybackServiceImpl.PlaybackItem.VIDEO) {
            playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
            pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        } else {
            playButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * Turning to portrait leaves the full-screen activity, and turning to landscape in the main
     * activity opens it.
     */
    @Override
    public void onOrientationChange(int orientation) {
        if (getActivity() instanceof FullScreenPlaybackActivity && (SensorOrientationChangeNotifier.isPortrait())) {
            getActivity().finish();
        } else if(getActivity() instanceof CODESMainActivity && (SensorOrientationChangeNotifier.isLandscape())){
            expand();
        }
    }

    /**
     * Only the first child fragment is checked; when it is a ProductOfferingFragment, it is told
     * the purchase is done.
     */
    public void completeProductOfferingCue() {
        Optional.of(getChildFragmentManager()).map(FragmentManager::getFragments)
                .map(StreamSupport::stream).orElseGet(RefStreams::empty)
                .findFirst().filter(f -> f instanceof ProductOfferingFragment)
                .map(f -> (ProductOfferingFragment) f)
                .ifPresent(ProductOfferingFragment::purchased);
    }

    /**
     * Builds up to three lines from the video's meta map: directors, actors and categories. Each
     * list is joined by Common.nameArrayToCommaString and cut by Common.truncateString with 50. A
     * line is added only for a non-empty array, and plural labels are used for more than one
     * entry, e.g. two categories give "Genres: " plus the joined names. With no meta the subtitle
     * is empty.
     */
    public String getSubtitle(Video video) {
        String subtitle = "";

        if(video.getMeta() != null) {
            Map<String, Object> map = video.getMeta();
            JSONObject jsonObject = new JSONObject(map);

            if (jsonObject.has("directors") && jsonObject.getJSONArray("directors").length() > 0) {
                subtitle = getString(R.string.director) + ": ";
                if (jsonObject.getJSONArray("directors").length() > 1) {
                    subtitle = getString(R.string.directors) + ": ";
                }
                subtitle += Common.truncateString(Common.nameArrayToCommaString(jsonObject.getJSONArray("directors")), 50);
            }

            if (jsonObject.has("actors") && jsonObject.getJSONArray("actors").length() > 0) {
                if (subtitle.length() > 0) {
                    subtitle += "\n";
                }
                subtitle += getString(R.string.starring) + ": " + Common.truncateString(Common.nameArrayToCommaString(jsonObject.getJSONArray("actors")), 50);
            }

            if (jsonObject.has("categories") && jsonObject.getJSONArray("categories").length() > 0) {
                if (subtitle.length() > 0) {
                    subtitle += "\n";
                }
                String genre = "Genre: ";
                if (jsonObject.getJSONArray("categories").length() > 1) {
                    genre = "Genres: ";
                }
                subtitle += genre + Common.truncateString(Common.nameArrayToCommaString(jsonObject.getJSONArray("categories")), 50);
            }
        }

        return subtitle;
    }

}
