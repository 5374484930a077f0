/*
 * Provides the shared overlay for ads shown inside a PlaybackFragment. onResume binds
 * PlaybackServiceImpl, whose binder yields an AdsService. onPause removes the UI listener and
 * unbinds, and the bound flag guards every later use of the service. Once connected, the subclass
 * hook attachContent runs if a cue is already playing, and initContent runs otherwise. updateUi
 * sets the title and the cancel, why-ads and learn-more buttons from the parent's video size
 * format, the theme flags and the current ad. Clicks lead to the ad's click URL, which is either
 * routed in the app or opened as a web URL, sometimes behind a warning dialog with a 5 second
 * auto-leave timer.
 */
package com.prinorix.playback.fragments;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.app.Common;
import com.prinorix.entity.VAST;
import com.prinorix.livedata.VideoServiceLiveData;
import com.prinorix.manager.AnalyticsManager;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.ContentManager;
import com.prinorix.manager.configuration.Constants;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.playback.PlaybackFragment;
import com.prinorix.playback.VideoSizeFormat;
import com.prinorix.playback.helpers.PlaybackServiceImpl;
import com.prinorix.playback.service.AdsService;
import com.prinorix.ui.dialog.DialogFactory;
import com.prinorix.ui.utils.PressedEffectStateListDrawable;
import com.prinorix.utils.CODESViewUtils;
import com.prinorix.utils.FontManager;
import com.prinorix.utils.IntentUtils;
import com.prinorix.utils.SharedPreffUtils;

import java8.util.Optional;

/**
 * Subclasses supply the layout in onCreateView, and it must contain the ids looked up in
 * onViewCreated, because updateUi and the service listener write to those views.
 */
public abstract class AdsBaseFragment extends Fragment implements View.OnClickListener, DialogFactory.DialogListener {
    public static final String TAG = "AdsBaseFragment";
    /**
     * The theme colours are read in onCreate and fall back to 0 when no theme is configured.
     */
    @ColorInt
    private int appColor;
    @ColorInt
    private int textColor;
    @ColorInt
    private int appSecondaryColor;
    protected ImageView btnCancel;
    private Button btnLearnMore;
    private Button btnWhyAds;
    protected TextView timerView;
    protected TextView titleView;
    private RelativeLayout loadingLayout;
    private FontManager.Font primaryFont;
    /**
     * Stays empty unless the hosting fragment is a PlaybackFragment. When empty, showWhyAds and
     * showCancel are false, while updateLearnMoreButton skips only its full-screen check.
     */
    protected Optional<PlaybackFragment> parentFragment = Optional.empty();
    private ImageView loadingRing;
    protected AdsService adsService;
    /**
     * True from onServiceConnected until onPause or onServiceDisconnected. Methods that call
     * adsService check it first.
     */
    protected boolean bound = false;
    private boolean premiumEnabled;
    private boolean ageRestrictionEnabled;
    private boolean showAdCount;
    protected double duration;
    /**
     * The Optionals are captured when the instance is constructed, and onCreate reads its flags
     * and colours from them.
     */
    private Optional<Theme> theme = ConfigurationManager.getTheme();
    private Optional<Constants> constants = ConfigurationManager.getConstants();
    private ServiceConnection connection = new ServiceConnection() {
        // The listener is registered and bind is called before bound is set and before the
        // subclass hook, so attachContent or initContent always sees a service that is ready.
        public void onServiceConnected(ComponentName className, IBinder service) {
            PlaybackServiceImpl.PlayerBinder binder = (PlaybackServiceImpl.PlayerBinder) service;
            adsService = binder.getService();
            adsService.setOnAdsUiListener(onAdsUIListener);
            adsService.bind();
            bound = true;
            // isCuePlaying picks the hook: attachContent for a cue already in progress,
            // initContent for one that has not started.
            if (adsService.isCuePlaying()) {
                attachContent();
            } else {
                initContent();
            }
        }

        public void onServiceDisconnected(ComponentName arg0) {
            bound = false;
        }
    };
    /**
     * The runnable is created once and reused, so removeCallbacks in stopLeavingTimer matches the
     * instance that was posted. shouldLeave gates whether it acts.
     */
    private Runnable mLeavingRunnable = null;
    private boolean shouldLeave = false;
    /**
     * Callbacks from the service. The time value is written as plain text, so 7 shows as "7".
     */
    private AdsService.OnAdsUIListener onAdsUIListener = new AdsService.OnAdsUIListener() {

        @Override
        public void onUpdateTime(int currentTime) {
            if (timerView != null) {
                timerView.setText(String.valueOf(currentTime));
            }

        }

        @Override
        public void onUpdateLoadingScreen(boolean show) {
            loadingLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    };

    /**
     * Missing theme values give colour 0 and hide the ad count. Missing constants disable premium
     * and age restriction. Analytics starts only when an API key is configured.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        primaryFont = App.graph().fontManager().getPrimaryFont();
        showAdCount = theme.map(Theme::isShowAdCount).orElse(false);
        appColor = theme.map(Theme::getAppColor).orElse(0);
        textColor = theme.map(Theme::getTextColor).orElse(0);
        appSecondaryColor = theme.map(Theme::getAppSecondaryColor).orElse(0);
        premiumEnabled = constants.map(Constants::isPremiumEnabled).orElse(false);
        ageRestrictionEnabled = constants.map(Constants::isAgeRestrictionsEnabled).orElse(false);
        ConfigurationManager.getConstants()
                .map(Constants::getFlurryApiKeyAndroid)
                .ifPresent(apiKey -> AnalyticsManager.init(getActivity(), apiKey));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other parent leaves parentFragment empty.
        if (getParentFragment() instanceof PlaybackFragment) {
            parentFragment = Optional.ofNullable((PlaybackFragment) getParentFragment());
        }
    }

    @Override
    public void onDetach() {
        // Cleared before super.onDetach, so later updateUi calls see no parent.
        parentFragment = Optional.empty();
        super.onDetach();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingRing = (ImageView) view.findViewById(R.id.loading_ring);
        titleView = (TextView) view.findViewById(R.id.txtTitleAds);
        setUpTopView(titleView);
        timerView = (TextView) view.findViewById(R.id.txtTimeAds);
        setUpTopView(timerView);
        btnLearnMore = (Button) view.findViewById(R.id.btnLearnMore);
        setUpTopView(btnLearnMore);
        btnLearnMore.setOnClickListener(this);
        btnWhyAds = (Button) view.findViewById(R.id.btnWhyAds);
        setUpTopView(btnWhyAds);
        btnWhyAds.setOnClickListener(this);
        loadingLayout = (RelativeLayout) view.findViewById(R.id.shadow_layout);
        // The loading layout is visible from the start. It is hidden later by
        // onUpdateLoadingScreen or by a subclass through updateLoadingLayoutVisibility.
        loadingLayout.setVisibility(View.VISIBLE);

        final Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.loading_anim);
        loadingRing.startAnimation(anim);
        btnCancel = view.findViewById(R.id.btnDone);
        btnCancel.setImageDrawable(new PressedEffectStateListDrawable(getResources().getDrawable(R.drawable.exit_button_left)));
        btnCancel.setOnClickListener(this);
        btnWhyAds.setTextColor(appSecondaryColor);
        titleView.setTextColor(textColor);
        timerView.setTextColor(textColor);
        btnLearnMore.setTextColor(appColor);
        // All three buttons start hidden, and only updateButtonsVisibility and
        // updateLearnMoreButton reveal them.
        btnCancel.setVisibility(View.GONE);
        btnLearnMore.setVisibility(View.GONE);
        btnWhyAds.setVisibility(View.GONE);
    }

    private static Intent getVideoServiceIntent(Context context) {
        return new Intent(context, PlaybackServiceImpl.class);
    }

    private void bindPlaybackService() {
        // With BIND_AUTO_CREATE the service is created if it is not running. Nothing is bound
        // while the fragment has no activity.
        if (getActivity() != null) {
            getActivity().bindService(getVideoServiceIntent(getActivity()),
                    connection,
                    Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Updates the title and the visibility of the buttons.
     */
    public void updateUi() {
        updateTitle();
        updateButtonsVisibility();
    }

    private void updateButtonsVisibility() {
        // Every condition must hold: not a TV, premium or subscription enabled, a parent in
        // full-screen mode, a service present, and a current item other than ADS_OP_VIDEO.
        final boolean showWhyAds = !Common.isTV() && (premiumEnabled || VideoServiceLiveData.instance().subscriptionEnabled())
                && parentFragment.isPresent() && VideoSizeFormat.fullScreenMode(parentFragment.get().getVideoSizeFormat())
                && adsService != null && adsService.getCurrentPlaybackItem() != PlaybackServiceImpl.PlaybackItem.ADS_OP_VIDEO;
        if (btnWhyAds != null) {
            btnWhyAds.setVisibility(showWhyAds ? View.VISIBLE : View.GONE);
        }
        // The cancel button needs only a non-TV device and a full-screen parent.
        final boolean showCancel = !Common.isTV() && parentFragment.isPresent() && VideoSizeFormat.fullScreenMode(parentFragment.get().getVideoSizeFormat());
        if (btnCancel != null) {
            btnCancel.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        }
        updateLearnMoreButton();
    }

    /**
     * Method to attach "Watch Now" / "Play Now" / "Learn More" text depending on the ClickUrl scheme of ads
     */
    private void updateLearnMoreButton() {
        // Because && binds tighter than ||, this returns when the parent exists but is not full
        // screen, or when the service plays ADS_OP_VIDEO. With no parent and no choice ad, the
        // method continues.
        if ((parentFragment.isPresent() && !VideoSizeFormat.fullScreenMode(parentFragment.get().getVideoSizeFormat()))
                || adsService != null && adsService.getCurrentPlaybackItem() == PlaybackServiceImpl.PlaybackItem.ADS_OP_VIDEO) {
            return;
        }
        // The button is only ever made visible here. A null or empty click URL leaves its
        // visibility and text as they were.
        if (bound) {
            String clickUrl = adsService.getAdsClickUrl();
            if (!TextUtils.isEmpty(clickUrl)) {
                Uri uri = Uri.parse(clickUrl);
                // A scheme of show gives watch_now and a scheme of game gives play_now. Any other
                // scheme, including http, gives learn_more.
                if ("show".equals(uri.getScheme())) {
                    btnLearnMore.setVisibility(View.VISIBLE);
                    btnLearnMore.setText(R.string.watch_now);
                } else if ("game".equals(uri.getScheme())) {
                    btnLearnMore.setVisibility(View.VISIBLE);
                    btnLearnMore.setText(R.string.play_now);
                } else {
                    btnLearnMore.setVisibility(View.VISIBLE);
                    btnLearnMore.setText(R.string.learn_more);
                }
            }
        }
    }

    private void updateTitle() {
        if (titleView != null) {
            // A floating player clears the title entirely.
            if (parentFragment.isPresent() && parentFragment.get().getVideoSizeFormat() == VideoSizeFormat.FLOATING) {
                titleView.setText("");
            } else {
                int count = adsService.getAdsCount();
                int index = adsService.getAdsIndex();
                // With count 3, index 2 and showAdCount set, the title is formatted with 2 and 3.
                // With count 1, or an index above the count, it is plain advertisement. With count
                // 0 the previous text stays.
                if (count > 1 && index <= count && showAdCount) {
                    titleView.setText(getString(R.string.advertisement_with_count, index, count));
                } else if (count > 0) {
                    titleView.setText(getString(R.string.advertisement));
                }
            }
        }
    }

    private void setUpTopView(TextView topView) {
        // The font is applied only when both the view and the font exist. The shadow layer is
        // applied in every case.
        if (topView != null && primaryFont != null) {
            topView.setTypeface(primaryFont.getTypeFace());
            topView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, primaryFont.getSize());
        }
        CODESViewUtils.setDefaultShadowLayer(topView);
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsManager.onStartSession(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Binding on every resume pairs with the unbind in onPause.
        bindPlaybackService();
    }

    public void onPause() {
        super.onPause();
        if (getActivity() != null) {
            // The listener is cleared and unbind is called before unbindService, so the service
            // stops writing into this fragment's views while it is paused.
            if (bound) {
                adsService.setOnAdsUiListener(null);
                adsService.unbind();
            }
            getActivity().unbindService(connection);
        }
        bound = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsManager.onEndSession(getActivity());
    }

    /**
     * timerView serves only as the handler host for a 5000 ms delay. If timerView is null, nothing
     * is posted, but shouldLeave stays true.
     */
    protected void startLeavingTimer() {
        shouldLeave = true;
        if (timerView != null) {
            if (mLeavingRunnable == null) {
                mLeavingRunnable = () -> {
                    // Clearing the flag before opening means that if the runnable was posted
                    // twice, only the first run opens the URL.
                    if (shouldLeave) {
                        shouldLeave = false;
                        openClickUrl();
                    }
                };
            }
            timerView.postDelayed(mLeavingRunnable, 5000);
        }
    }

    protected void stopLeavingTimer() {
        shouldLeave = false;
        if (timerView != null) {
            timerView.removeCallbacks(mLeavingRunnable);
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnLearnMore:
                goLink();
                break;

            // cancel sends the impression event and stops the timer before the parent finishes.
            case R.id.btnDone:
                cancel();
                parentFragment.ifPresent(PlaybackFragment::finish);
                break;
            case R.id.btnWhyAds:
                if (getContext() != null) {
                    // The premium route is queued and a click event is sent before the parent
                    // finishes.
                    RoutingManager.addNavRoute("premium");
                    if (bound) {
                        adsService.sendEvent("click");
                        adsService.stopTimer();
                    }
                    parentFragment.ifPresent(PlaybackFragment::finish);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Method used to know which action to play depending on the ClickUrl
     */
    private void goLink() {
        // For an internal link the URL opens directly. For an external link with external links
        // disabled, only an info dialog appears. For an external link with age restriction, the ad
        // pauses, a warning dialog reports back to this fragment, and a 5 second timer opens the
        // URL if nobody answers. Otherwise the URL opens directly.
        if (bound) {
            String clickUrl = adsService.getAdsClickUrl();
            if (clickUrl != null) {
                if (!RoutingManager.isExternalLink(clickUrl)) {
                    openClickUrl();
                } else {
                    if (SharedPreffUtils.isDisabledExternalLink()) {
                        DialogFactory.createDialogExternalLinkNotAvailable(getActivity());
                    } else {
                        if (ageRestrictionEnabled) {
                            adsService.pauseAds();
                            DialogFactory.createDialogExternalLinkWarning(getActivity(), this);
                            startLeavingTimer();
                        } else {
                            openClickUrl();
                        }
                    }
                }
            }
        }
    }

    protected void openClickUrl() {
        if (bound) {
            String clickUrl = adsService.getAdsClickUrl();
            if (clickUrl != null) {
                // The click event and the timer stop happen here, so pausing behind the warning
                // dialog does not count as a click yet.
                adsService.sendEvent("click");
                adsService.stopTimer();
                // For a non-network URL, RoutingManager handles it, and the parent finishes when
                // it cannot route the URL.
                if (!URLUtil.isNetworkUrl(clickUrl)) {
                    if (!RoutingManager.route(clickUrl)) {
                        parentFragment.ifPresent(PlaybackFragment::finish);
                    }
                }
                // This check is the complement of the previous one, so exactly one branch runs. A
                // network URL first fires the current VAST click-through trackers and then opens
                // outside the app.
                if (URLUtil.isNetworkUrl(clickUrl)) {
                    VAST currentVast = ContentManager.getInstance().getCurrentVAST();
                    if (currentVast != null && currentVast.mClickThroughURLs != null && currentVast.mClickThroughURLs.size() > 0) {
                        ContentManager.getInstance().adsSendVASTTrackingEventsForURLs(currentVast.mClickThroughURLs, "Click");
                    }
                    IntentUtils.openUrl(getActivity(), clickUrl);
                }
            }
        }
    }

    @Override
    public void onDialogPositiveButtonClick(DialogInterface dialog, int whichButton) {
        // The timer is stopped first, so the pending runnable cannot open the URL a second time.
        stopLeavingTimer();
        openClickUrl();
    }

    @Override
    public void onDialogNegativeButtonClick(DialogInterface dialog, int whichButton) {
        // Declining cancels the auto-leave and resumes the ad that goLink paused.
        stopLeavingTimer();
        if (bound) {
            adsService.resumeAds();
        }
    }

    /**
     * Called for the Done button. It reports an impression rather than a click and stops the
     * service timer.
     */
    public void cancel() {
        if (bound) {
            adsService.sendEvent("impression");
            adsService.stopTimer();
        }
    }

    protected void updateLoadingLayoutVisibility(boolean show) {
        loadingLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    protected abstract void attachContent();

    protected abstract void initContent();
}
