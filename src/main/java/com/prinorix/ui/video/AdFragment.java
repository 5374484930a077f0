/*
 * Shows a single ad cue and reports its outcome to an AdFragmentListener found on the parent
 * fragment or the host activity. onCreate reads the arguments written by newInstance, and
 * onViewCreated dispatches on the cue's child type. A static image starts a CountDownTimer once
 * the image loads. The op_vid option screen runs an 11-second timer before playing a chosen or
 * default video. Vid and vast videos play while AdCountRunnable polls them on a background thread.
 * The timer, the polling thread and the click paths share mCurrentTime, duration, isCount and
 * pingbackKey, and onCreate must set type and currentCue before onViewCreated reads them.
 */
package com.prinorix.ui.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.app.Common;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.VAST;
import com.prinorix.entity.cues.Cue;
import com.prinorix.entity.cues.ad.Ad;
import com.prinorix.entity.cues.ad.AdOpVideo;
import com.prinorix.entity.cues.ad.AdPackage;
import com.prinorix.entity.cues.ad.AdVast;
import com.prinorix.entity.cues.ad.StaticPackage;
import com.prinorix.entity.cues.ad.VastPackage;
import com.prinorix.entity.cues.ad.VideoPackage;
import com.prinorix.livedata.VideoServiceLiveData;
import com.prinorix.manager.AnalyticsManager;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.ContentManager;
import com.prinorix.manager.configuration.Constants;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.ui.dialog.DialogFactory;
import com.prinorix.ui.manager.ImageLoadingListener;
import com.prinorix.ui.manager.ImageManager;
import com.prinorix.ui.utils.PressedEffectStateListDrawable;
import com.prinorix.ui.view.adsvideo.AdsVideoView;
import com.prinorix.ui.view.custom.AspectFrameLayout;
import com.prinorix.utils.CODESViewUtils;
import com.prinorix.utils.FontManager;
import com.prinorix.utils.IntentUtils;
import com.prinorix.utils.SharedPreffUtils;
import com.prinorix.utils.Utils;

import java8.util.Optional;

@SuppressLint("ClickableViewAccessibility")
public class AdFragment extends Fragment implements View.OnClickListener, ImageLoadingListener, DialogFactory.DialogListener, ContentManager.OnVASTListener {

    /**
     * Bundle keys shared by newInstance and onCreate. The id is stored under its own literal key
     * instead of one of these.
     */
    private static final String KEY_CUE = "cue";
    private static final String KEY_ASPECT = "aspect";
    private static final String KEY_MESSAGE_AD = "messageAd";
    private static final String KEY_FROM_GAME = "fromGame";
    private static final String KEY_CONTENT = "content";
    private static final String KEY_AD_INDEX = "adIndex";
    private static final String KEY_AD_COUNT = "adCount";


    /**
     * Seconds the option screen waits before playing a video on its own; startTimer turns this
     * into 11,000 ms.
     */
    private static final int TIME_OPTION_SCREEN = 11;



    /**
     * Package-private so AdCountRunnable can read it. onCreate replaces it with "game" or "show",
     * and it tags every registerAdEvent call.
     */
    String eventType = "game";

    CODESContentObject content;

    private String currentId;

    private int width;
    private int height;
    private float aspect = 0;
    /**
     * Ad length in seconds. It comes from the ad package and is overwritten by the player's
     * reported length while a video plays.
     */
    double duration;
    private String url;
    private String clickUrl;
    /**
     * Replaced in onCreate by the cue's child type. It selects the setup path in onViewCreated and
     * decides whether the pause checkbox appears.
     */
    private String type = "static";
    private String service;
    /**
     * True while the op_vid choice screen is up. TimeCounter.onFinish uses it to choose between
     * starting a video and finishing the ad.
     */
    private boolean isOptionScreen = false;
    private Cue currentCue = null;


    private ImageView btnCancel;
    private View choiceLayout;
    private Button btnWhyAds;
    private Button btnLearnMore;
    TextView timerView;
    private RelativeLayout loadingLayout;
    private View loadingRingView;

    AdsVideoView videoView;
    private ImageView mainImageView;

    /**
     * Stays empty unless onAttach finds a listener. In that case every ifPresent call does
     * nothing, so no completion, cancel or click is reported.
     */
    Optional<AdFragmentListener> parentListener = Optional.empty();

    /**
     * Read when the field is initialised. onCreate derives colours and flags from these, falling
     * back to 0 or false when they are absent.
     */
    private Optional<Theme> theme = ConfigurationManager.getTheme();
    private Optional<Constants> constants = ConfigurationManager.getConstants();
    private int appColor;
    private int textColor;
    private int appSecondaryColor;
    private boolean ageRestrictionsEnabled;
    private boolean premiumEnabled;
    private boolean showAdCount;
    private FontManager.Font primaryFont;
    /**
     * One-based position of this ad in its run, used only for the title text.
     */
    private Integer adIndex = 1;
    private Integer adCount = 1;
    private boolean isMessagesAd;
    private ImageManager imageManager = App.graph().imageManager();

    /**
     * adIndex and adCount are unboxed by putInt, so they must be non-null. content is stored only
     * when present.
     */
    public static AdFragment newInstance(CODESContentObject content, boolean isGame, Cue cue, String id, boolean isMessagesAd, float aspect, Integer adIndex, Integer adCount) {
        AdFragment fragment = new AdFragment();
        Bundle b = new Bundle();
        if (content != null) {
            b.putSerializable(KEY_CONTENT, content);
        }
        b.putBoolean(KEY_FROM_GAME, isGame);
        b.putSerializable(KEY_CUE, cue);
        b.putString("id", id);
        b.putBoolean(KEY_MESSAGE_AD, isMessagesAd);
        b.putFloat(KEY_ASPECT, aspect);
        b.putInt(KEY_AD_INDEX, adIndex);
        b.putInt(KEY_AD_COUNT, adCount);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appColor = theme.map(Theme::getAppColor).orElse(0);
        textColor = theme.map(Theme::getTextColor).orElse(0);
        appSecondaryColor = theme.map(Theme::getAppSecondaryColor).orElse(0);

        ageRestrictionsEnabled = constants.map(Constants::isAgeRestrictionsEnabled).orElse(false);
        premiumEnabled = constants.map(Constants::isPremiumEnabled).orElse(false);
        showAdCount = theme.map(Theme::isShowAdCount).orElse(false);

        primaryFont = App.graph().fontManager().getPrimaryFont();
        Bundle b = getArguments();
        if (b != null) {
            // Without a fromGame flag, the event type becomes "show".
            eventType = b.getBoolean(KEY_FROM_GAME, false) ? "game" : "show";
            currentCue = (Cue) b.getSerializable(KEY_CUE);
            currentId = b.getString("id");
            isMessagesAd = b.getBoolean(KEY_MESSAGE_AD);
            content = (CODESContentObject) b.getSerializable(KEY_CONTENT);
            adIndex = b.getInt(KEY_AD_INDEX);
            adCount = b.getInt(KEY_AD_COUNT);
            aspect = b.getFloat(KEY_ASPECT);
        }

        // Requires a cue in the arguments. The child type read here drives the switch in
        // onViewCreated.
        type = currentCue.getChildType();
        // Analytics are initialised only when the constants supply a key.
        constants.map(Constants::getFlurryApiKeyAndroid).ifPresent(s -> AnalyticsManager.init(getActivity(),s));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A listening parent fragment takes precedence over a listening activity.
        Fragment parent = getParentFragment();
        if ( parent instanceof AdFragmentListener) {
            this.parentListener = Optional.ofNullable( (AdFragmentListener) parent);
        } else if (context instanceof AdFragmentListener) {
            this.parentListener = Optional.ofNullable( ((AdFragmentListener) context));
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layout = R.layout.fragment_ads;
        // Message ads use their own layout, whose body is an AspectFrameLayout sized from the
        // aspect argument.
        if (isMessagesAd) {
            layout = R.layout.fragment_new_ads;
        }
        return inflater.inflate(layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // op_vid waits for the viewer's choice and vast is filled in by onVastShowAd, so only the
        // other types load their first package here.
        if (!type.equalsIgnoreCase("op_vid") && !type.equalsIgnoreCase("vast")) {
            setCurrentAd((Ad) currentCue.getPackages().get(0));
        }

        mainImageView = view.findViewById(R.id.imageView1);
        timerView = view.findViewById(R.id.txtTimeAds);

        choiceLayout = view.findViewById(R.id.ui_choice_layout);

        btnLearnMore = view.findViewById(R.id.btnLearnMore);
        btnLearnMore.setVisibility(View.GONE);
        btnLearnMore.setOnClickListener(this);

        btnWhyAds = view.findViewById(R.id.btnWhyAds);
        btnWhyAds.setOnClickListener(this);


        videoView = view.findViewById(R.id.adsVideoView);
        loadingLayout = view.findViewById(R.id.shadow_layout);
        loadingRingView = view.findViewById(R.id.loading_ring);
        btnCancel = (ImageView) view.findViewById(R.id.btnDone);
        btnCancel.setImageDrawable(new PressedEffectStateListDrawable(getResources().getDrawable(R.drawable.exit_button_left)));
        btnCancel.setOnClickListener(view1 -> parentListener.ifPresent(AdFragmentListener::adCanceled));
        
        TextView titleView = (TextView) view.findViewById(R.id.txtTitleAds);
        if (titleView != null) {
            // With adIndex 2, adCount 3 and showAdCount on, the title reads "<advertisement> 2 of
            // 3". Otherwise any positive count shows the plain label.
            if (adCount > 1 && adIndex <= adCount && showAdCount) {
                titleView.setText(getString(R.string.advertisement) + " " + adIndex.toString() + " of " + adCount.toString());
            } else if (adCount > 0) {
                titleView.setText(getString(R.string.advertisement));
            } else {
                titleView.setText("");
                // no ads to show, finish right away
                parentListener.ifPresent(AdFragmentListener::adFinished);
            }
        }

        setUpTopView(timerView, primaryFont, textColor);
        setUpTopView(titleView, primaryFont, textColor);
        setUpTopView(btnLearnMore, primaryFont, appColor);
        setUpTopView(btnWhyAds, primaryFont, appSecondaryColor);

        // Non-message layouts get a second cancel hookup on the done button and a pause checkbox,
        // which is shown only for "vid" ads off TV.
        if (!isMessagesAd) {
            CODESViewUtils.setOnClickListener(view.findViewById(R.id.btnDone), view1 -> parentListener.ifPresent(AdFragmentListener::adCanceled));
            CheckBox btnPause = (CheckBox) view.findViewById(R.id.btnPause);
            if (Common.isTV()) {
                btnPause.setVisibility(View.GONE);
            } else if (type.equalsIgnoreCase("vid")) {
                btnPause.setOnCheckedChangeListener((compoundButton, b) -> {
                    if (videoView == null) return;

                    // Checked while playing pauses the video. Any other change, including a check
                    // while not playing, starts it.
                    if (b && videoView.isPlaying()) {
                        compoundButton.setBackgroundResource(R.drawable.play_button);
                        videoView.pause();
                    } else {
                        compoundButton.setBackgroundResource(R.drawable.pause_button);
                        videoView.start();
                    }
                });
                btnPause.setVisibility(View.VISIBLE);
            } else {
                btnPause.setVisibility(View.GONE);
            }
        }

        if (isMessagesAd) {
            AspectFrameLayout layout = view.findViewById(R.id.rlAdvertiseBody);
            layout.setAspectRatio(aspect);
        }


        // Cleared before dispatching so the polling thread and click tracking never see the VAST
        // of an earlier ad; only the vast branch sets it again.
        ContentManager.getInstance().setCurrentVAST(null);
        switch (type) {
            case("static"):
                setUpStaticAdView();
                break;
            case("op_vid"):
                setUpOpVideoAdView(view);
                break;
            case("vid"):
                startChoiceVideo();
                break;
            case("vast"):
                // Needs a first VAST entry with a parsed ad; without one the ad is reported as
                // finished at once.
                if (currentCue.getVastAds() != null && currentCue.getVastAds().size() > 0 && currentCue.getVastAds().get(0) != null && currentCue.getVastAds().get(0).mParsedAd != null) {
                    ContentManager.getInstance().setCurrentVAST(currentCue.getVastAds().get(0));
                    onVastShowAd(currentCue.getVastAds().get(0).mParsedAd);
                } else {
                    parentListener.ifPresent(AdFragmentListener::adFinished);
                }
                break;
            default:
                break;
        }

        if (Common.isTV()) {
            btnCancel.setVisibility(View.GONE);
            btnLearnMore.setVisibility(View.GONE);
            btnWhyAds.setVisibility(View.GONE);
        }

        // "Why ads" is shown only when premium and subscriptions are both enabled.
        if (!premiumEnabled || !VideoServiceLiveData.instance().subscriptionEnabled()) {
            btnWhyAds.setVisibility(View.GONE);
        }
    }

    /**
     * Shows two video teasers and starts the option timer. Picking one leads to onClickChoice; a
     * timeout is handled in TimeCounter.onFinish.
     */
    private void setUpOpVideoAdView(@NonNull View view) {
        isOptionScreen = true;
        CODESViewUtils.setVisibility(choiceLayout, View.VISIBLE);
        CODESViewUtils.setVisibility(view.findViewById(R.id.btnLearnMore), View.GONE);
        CODESViewUtils.setVisibility(view.findViewById(R.id.btnWhyAds), View.GONE);

        setUpTopView(view.findViewById(R.id.choice_top_text), primaryFont, Color.WHITE);
        AdOpVideo adOpVideo = (AdOpVideo) currentCue.getPackages().get(0);
        if (adOpVideo != null) {
            // Each teaser is a square a quarter of the screen width wide, for example 270 px on a
            // 1080 px screen.
            int size = Resources.getSystem().getDisplayMetrics().widthPixels / 4;
            setUpTeaser(adOpVideo.getFirstPackage(), view.findViewById(R.id.button_choice1), view.findViewById(R.id.choice_left_text), 0, size);
            setUpTeaser(adOpVideo.getSecondPackage(), view.findViewById(R.id.button_choice2), view.findViewById(R.id.choice_right_text), 1, size);
        }

        startTimer(TIME_OPTION_SCREEN);
    }

    /**
     * choice is the index, 0 or 1, handed to onClickChoice when the teaser image is tapped.
     */
    private void setUpTeaser(VideoPackage videoPackage, ImageView button, TextView label, @IntRange(from = 0, to = 1) int choice, int size) {
        label.setText(videoPackage.getTeaser().getTitle());
        setUpTopView(label, primaryFont, Color.WHITE);
        label.getLayoutParams().width = size;
        String url = videoPackage.getTeaser().getImageUrl();
        if (!TextUtils.isEmpty(url)) {
            imageManager.displayImage(url, button, ImageManager.CHOICE_ADS_OPTION_IMAGES);
        }
        button.setOnClickListener(v -> onClickChoice(choice));
        button.getLayoutParams().width = size;
        button.getLayoutParams().height = size;
    }

    private void onClickChoice(@IntRange(from = 0, to = 1) int choice) {
        // Stopping the option timer first keeps its onFinish from starting a second video.
        stopTimer();

        if (getView() != null) {
            getView().findViewById(R.id.ui_choice_layout).setVisibility(View.GONE);
        }
        AdOpVideo adOpVideo = (AdOpVideo) currentCue.getPackages().get(0);
        // Records the picked teaser on the cue's AdOpVideo before setCurrentAd reads the url,
        // size, duration and click link from it.
        adOpVideo.choiceAd(choice);
        setCurrentAd(adOpVideo);
        startChoiceVideo();
    }

    private void setUpStaticAdView() {

        updateLearnMoreButton();

        mainImageView.setVisibility(View.VISIBLE);
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();

        // Leaves a 120 px margin in each direction. setCurrentAd or onVastShowAd must already have
        // set width, height and url.
        float maxWidth  = displayMetrics.widthPixels  - (40 * 3);
        float maxHeight = displayMetrics.heightPixels - (40 * 3);
        float adWidth   = width;
        float adHeight  = height;
        float ratio     = adWidth / adHeight;

        // scale the ad down to fit the screen, keeping its aspect ratio
        if (adWidth > maxWidth) {
            // Too wide: on a 1080 px screen a 1200x600 ad (ratio 2) becomes 960x480.
            adWidth  = maxWidth;
            adHeight = adWidth / ratio;
        }

        // Too tall: with a 1800 px height limit a 500x2000 ad (ratio 0.25) becomes 450x1800.
        if (adHeight > maxHeight) {
            adWidth  = maxHeight * ratio;
            adHeight = maxHeight;
        }
        width = (int) adWidth;
        height = (int) adHeight;

        // Message ads keep the size given by their aspect frame.
        if (!isMessagesAd) {
            ViewGroup.LayoutParams params = mainImageView.getLayoutParams();
            params.width = width;
            params.height = height;
            mainImageView.setLayoutParams(params);
        }

        // Passing this as the loading listener means the countdown starts only after the image
        // loads; a failed load starts no timer.
        imageManager.displayImage(url, mainImageView, ImageManager.WHITE_BORDER_OPTION_IMAGES, this);
    }

    private void setUpTopView(@NonNull TextView view, FontManager.Font font, @ColorInt int color) {
        Utils.applyFont(view, font, color);
        CODESViewUtils.setDefaultShadowLayer(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsManager.onStartSession(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here lets ContentManager deliver onVastShowAd while the fragment is resumed.
        ContentManager.getInstance().setOnVASTListener(this);
        if (videoView != null) {
            videoView.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null) {
            // Suspends the video on pause; onResume resumes it.
            videoView.suspend();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsManager.onEndSession(getActivity());
    }

    /**
     * Static and video packages fill the same fields, parsing width, height and duration from
     * text, so non-numeric values throw NumberFormatException. A VAST package sets only the
     * service. The pingback key is taken from any package type.
     */
    private void setCurrentAd(Ad currentAd) {
        AdPackage adPackage = currentAd.getFirstPackage();
        if (adPackage instanceof StaticPackage) {
            StaticPackage pack = (StaticPackage) adPackage;
            url         = pack.getUrl();
            width       = Integer.parseInt(pack.getWidth());
            height      = Integer.parseInt(pack.getHeight());
            duration    = Double.parseDouble(pack.getDuration());
            clickUrl    = pack.getClickUrl();
        } else if (adPackage instanceof VideoPackage){
            VideoPackage pack = (VideoPackage) adPackage;
            url         = pack.getUrl();
            width       = Integer.parseInt(pack.getWidth());
            height      = Integer.parseInt(pack.getHeight());
            duration    = Double.parseDouble(pack.getDuration());
            clickUrl    = pack.getClickUrl();
        } else if (adPackage instanceof VastPackage) {
            service = ((VastPackage) adPackage).getService();
        }
        pingbackKey = adPackage.getPingBackKey();
    }

    /**
     * The learn more button follows the ad's click link.
     * Its label depends on the kind of link.
     */
    private void updateLearnMoreButton() {
        if (isMessagesAd) {
            btnLearnMore.setVisibility(View.GONE);
        } else if (clickUrl != null) {
            clickUrl.equalsIgnoreCase("");
            btnLearnMore.setVisibility(View.VISIBLE);
            int label = R.string.learn_more;
            if (clickUrl.startsWith("show://")) {
                label = R.string.watch_now;
            } else if (clickUrl.startsWith("game://")) {
                label = R.string.play_now;
            }
            btnLearnMore.setText(label);
        }
    }

    /**
     * Shows a loading ring until the player is prepared, then starts the polling thread. A player
     * error ends the ad. A null url finishes the host activity instead of playing.
     */
    private void startChoiceVideo() {
        CODESViewUtils.setVisibility(btnLearnMore , View.VISIBLE);
        if (!isMessagesAd) {
            CODESViewUtils.setVisibility(btnWhyAds , View.VISIBLE);
        }

        updateLearnMoreButton();

        CODESViewUtils.setBackgroundColor(getView(), R.id.rlAdvertiseBody, Color.BLACK);

        loadingLayout.setVisibility(View.VISIBLE);
        mainImageView.setVisibility(View.GONE);

        if (getActivity() != null && isAdded()) {
            Animation loadAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.loading_anim);
            loadingRingView.startAnimation(loadAnimation);
        }

        this.videoView.setVisibility(View.VISIBLE);
        this.videoView.setOnPreparedListener((mediaPlayer) -> {
            this.loadingLayout.setVisibility(View.GONE);
            // isCount is still true while a polling loop runs, so a repeated prepared callback
            // does not start a second thread.
            if (!isCount) {
                new Thread(countDown).start();
            }
        });
        this.videoView.setOnErrorListener((mp, what, extra) -> {
            parentListener.ifPresent(AdFragmentListener::adFinished);
            // Returning true tells the player the error was handled.
            return true;
        });
        if (isMessagesAd) {
            // Tapping a message ad toggles play and pause. Returning false lets the touch continue
            // to other handlers.
            videoView.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (videoView.isPlaying()) {
                        videoView.pause();
                    } else {
                        videoView.start();
                    }
                }
                return false;
            });
        } else {
            videoView.setMediaController(null);
        }
        if (Common.isTV()) {
            btnWhyAds.setVisibility(View.GONE);
            btnLearnMore.setVisibility(View.GONE);
        }
        if (!premiumEnabled || !VideoServiceLiveData.instance().subscriptionEnabled()) {
            btnWhyAds.setVisibility(View.GONE);
        }

        if (url != null) {
            videoView.requestFocus();
            videoView.setVideoURI(Uri.parse(url));
            videoView.start();
        } else {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    /**
     * One runnable instance, run on a new Thread each time the player is prepared while no loop is
     * active.
     */
    private Runnable countDown = new AdCountRunnable(this);

    /**
     * Remaining seconds, shared by TimeCounter, AdCountRunnable and the finish checks. A value at
     * or below 0.749 counts as watched in full.
     */
    double mCurrentTime = 30;
    /**
     * Written by the UI thread and the polling thread. cancel() clears it to end the polling loop.
     */
    boolean isCount;
    TimeCounter mCountDownTimer = null;

    /**
     * Takes seconds and ticks every 250 ms; for example, startTimer(10.5) counts down from 10,500
     * ms.
     */
    private void startTimer(double time) {
        mCurrentTime = time;
        mCountDownTimer = new TimeCounter((int)(time * 1000), 250);
        mCountDownTimer.start();
    }

    /**
     * Resets the remaining time only when a timer existed. The null timer afterwards makes
     * resumeTimer do nothing.
     */
    private void stopTimer() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCurrentTime = 0;
            mCountDownTimer = null;
        }
    }

    private Runnable mLeavingRunnable = null;
    /**
     * Lets a pending leaving runnable proceed. Answering the dialog clears it, so the delayed
     * click does not run as well.
     */
    private boolean shouldLeave = false;

    private void startLeavingTimer() {
        shouldLeave = true;
        if (timerView != null) {
            if (mLeavingRunnable == null) {
                mLeavingRunnable = () -> {
                    if (shouldLeave) {
                        shouldLeave = false;
                        returnClickResult();
                    }
                };
            }

            // If the external-link warning goes unanswered for 5 s, the click is carried out
            // anyway.
            timerView.postDelayed(mLeavingRunnable, 5000);
        }
    }

    private void stopLeavingTimer() {
        shouldLeave = false;
        if (timerView != null) {
            timerView.removeCallbacks(mLeavingRunnable);
        }
    }

    /**
     * Countdown for static ads and the option screen. onTick mirrors the remaining time into
     * mCurrentTime, and onFinish either moves on to a video or ends the ad.
     */
    private class TimeCounter extends CountDownTimer {
        TimeCounter(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            if (timerView != null) {
                timerView.setText("0");
            }

            if (isOptionScreen) {
                CODESViewUtils.setVisibility(choiceLayout, View.GONE);

                // On timeout without a choice, the cue's first package is loaded as it stands and
                // played.
                Ad currentAd = (Ad) currentCue.getPackages().get(0);
                setCurrentAd(currentAd);
                startChoiceVideo();
                isOptionScreen = false;
            } else {
                // Only a countdown whose last recorded remaining time is at or below 0.749 s is
                // logged as watched_full.
                if (mCurrentTime <= 0.749) {
                    App.graph().apiClient().registerAdEvent(content, eventType, "watched_full", pingbackKey, (int) duration);
                }
                parentListener.ifPresent(AdFragmentListener::adFinished);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // For example, 7,320 ms becomes 7.32 and is shown as "7".
            mCurrentTime = millisUntilFinished / 1000.;
            if (timerView != null) {
                timerView.setText(String.valueOf((int)mCurrentTime));
            }
        }
    }

    /**
     * Cancels without clearing the timer or mCurrentTime, so resumeTimer can continue from where
     * it stopped.
     */
    private void pauseTimer() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    /**
     * Restarts from the stored remaining time, for example a new 6,400 ms timer after a pause at
     * 6.4 s. Does nothing when no timer is active.
     */
    private void resumeTimer() {
        if (mCountDownTimer == null) {
            return;
        }
        mCountDownTimer.cancel();
        mCountDownTimer = new TimeCounter((int)(mCurrentTime * 1000), 250);
        mCountDownTimer.start();
    }

    /**
     * Set by setCurrentAd or onVastShowAd and sent with every ad event, including the one from
     * AdCountRunnable.
     */
    String pingbackKey;

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnLearnMore) {
            goLink();
        } else if (id == R.id.btnWhyAds) {
            // The playback position in whole seconds, for example 12,800 ms gives 12; it stays 0
            // for static ads.
            int pos = 0;
            if (videoView != null && videoView.getCurrentPosition() > 0) {
                pos = videoView.getCurrentPosition() / 1000;
            }
            RoutingManager.addNavRoute("premium");
            App.graph().apiClient().registerAdEvent(content, eventType, "click", pingbackKey, pos);
            stopTimer();
            parentListener.ifPresent( l -> l.adClicked(RoutingManager.generateNavLink("premium")));
        }
    }

    private void goLink() {
        // Blocked external links only show a notice. With age restrictions on, the countdown
        // pauses behind a warning dialog with a 5 s fallback. All other links go straight to
        // returnClickResult.
        if (RoutingManager.isExternalLink(clickUrl)) {
            if (SharedPreffUtils.isDisabledExternalLink()) {
                DialogFactory.createDialogExternalLinkNotAvailable(getActivity());
            } else {
                if (ageRestrictionsEnabled) {
                    pauseTimer();
                    DialogFactory.createDialogExternalLinkWarning(getActivity(), this);
                    startLeavingTimer();
                } else {
                    returnClickResult();
                }
            }
        } else {
            returnClickResult();
        }
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, String failReason) {

    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // The static countdown begins once the image shows and runs half a second longer than the
        // ad, so a 5 s ad counts down from 5,500 ms.
        startTimer(duration + 0.5);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }

    @Override
    public void onDialogPositiveButtonClick(DialogInterface dialog, int which) {
        // Confirming the warning cancels the 5 s fallback, then carries out the click.
        stopLeavingTimer();
        returnClickResult();
    }

    @Override
    public void onDialogNegativeButtonClick(DialogInterface dialog, int which) {
        // Declining cancels the fallback and continues the paused countdown.
        stopLeavingTimer();
        resumeTimer();
    }


    private void returnClickResult() {
        // A non-http(s) link that the router cannot handle finishes the host activity. The click
        // is still logged and reported below.
        if (!URLUtil.isNetworkUrl(clickUrl) && !RoutingManager.route(clickUrl) && getActivity() != null) {
            getActivity().finish();
        }
        int pos = 0;
        if (videoView != null && videoView.getCurrentPosition() > 0) {
            pos = videoView.getCurrentPosition() / 1000;
        }
        if (App.graph() != null && App.graph().apiClient() != null) {
            App.graph().apiClient().registerAdEvent(content, eventType, "click", pingbackKey, pos);
        }
        stopTimer();
        // App links go to the listener. Web links first fire any VAST click-through trackers, then
        // open in a browser.
        if (!URLUtil.isNetworkUrl(clickUrl)) {
            parentListener.ifPresent( l -> l.adClicked(clickUrl));
        } else {
            VAST currentVAST = ContentManager.getInstance().getCurrentVAST();
            if (currentVAST != null && currentVAST.mClickThroughURLs != null && currentVAST.mClickThroughURLs.size() > 0) {
                ContentManager.getInstance().adsSendVASTTrackingEventsForURLs(currentVAST.mClickThroughURLs, "Click");
            }
            IntentUtils.openUrl(getActivity(), clickUrl);
        }
    }

    public void cancel() {
        // Logs an impression at the current position in whole seconds. Clearing isCount ends any
        // polling loop, and AdCountRunnable then posts adFinished.
        stopTimer();
        int pos = 0;
        if (videoView != null && videoView.getCurrentPosition() > 0) {
            pos = videoView.getCurrentPosition() / 1000;
        }
        if (App.graph() != null && App.graph().apiClient() != null) {
            App.graph().apiClient().registerAdEvent(content, eventType, "impression", pingbackKey, pos);
        }
        isCount = false;
    }

    public interface AdFragmentListener {
        /**
         * The ad associated with this viewer has successfully completed.
         */
        void adFinished();

        /**
         * The ad associated with this viewer has completed by being dismissed by the user.
         */
        void adCanceled();

        /**
         * An action for this ad has been performed by the user.
         */
        void adClicked(String link);
    }


    /********** OnVASTListener ***********/
    @Override
    public void onVastShowAd(Ad ad) {
        // Parses the width, height and duration from text, as setCurrentAd does. Only an AdVast
        // supplies the service and pingback key.
        if (ad != null) {
            url         = ad.getUrl();
            width       = Integer.parseInt(ad.getWidth());
            height      = Integer.parseInt(ad.getHeight());
            duration    = Double.parseDouble(ad.getDuration());
            clickUrl    = ad.getClickUrl();

            if (ad instanceof AdVast) {
                AdVast adVast = (AdVast) ad;
                service = adVast.getFirstPackage().getService();
                pingbackKey = adVast.getFirstPackage().getPingBackKey();
            }

            VAST currentVAST = ContentManager.getInstance().getCurrentVAST();
            if (currentVAST != null) {
                // The impression, start and creative-view trackers all fire as soon as the ad is
                // handed over, before playback begins.
                if (currentVAST.mImpressionURLs != null && currentVAST.mImpressionURLs.size() > 0) {
                    ContentManager.getInstance().adsSendVASTTrackingEventsForURLs(currentVAST.mImpressionURLs, "Impression");
                }

                if (currentVAST.mStartURLs != null && currentVAST.mStartURLs.size() > 0) {
                    ContentManager.getInstance().adsSendVASTTrackingEventsForURLs(currentVAST.mStartURLs, "Start");
                }

                if (currentVAST.mCreativeViewURLs != null && currentVAST.mCreativeViewURLs.size() > 0) {
                    ContentManager.getInstance().adsSendVASTTrackingEventsForURLs(currentVAST.mCreativeViewURLs, "Creative View");
                }
            }
            // Posted to the main looper so the view setup runs on the UI thread whichever thread
            // delivers this callback.
            new Handler(Looper.getMainLooper()).post(this::startChoiceVideo);
        } else {
            parentListener.ifPresent(AdFragmentListener::adFinished);
        }
    }
}
