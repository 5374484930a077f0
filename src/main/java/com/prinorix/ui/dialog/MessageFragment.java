/*
 * Shows a server-supplied Message as a dialog: an image, a video or an ad cue, plus an optional
 * title, description, countdown, animated counter, progress bar, level badge, link button and
 * option buttons. onCreate reads the Message and theme colors, onActivityCreated sets the window's
 * cancel rules and size, onViewCreated binds views and runs the init steps, and onResume starts
 * the progress and counter animations. Every way the content can end (timer run out, media
 * finished or failed, audio, link tap) goes through adFinished, which either routes the default
 * option or dismisses. checkMessagesAtExit carries one decision from option handling to onDestroy:
 * whether MessageManager should look for further messages.
 */
package com.prinorix.ui.dialog;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.entity.cues.Cue;
import com.prinorix.entity.cues.ad.AdStatic;
import com.prinorix.entity.message.Message;
import com.prinorix.entity.message.MessageCounter;
import com.prinorix.entity.message.MessageOption;
import com.prinorix.entity.row.Gamification;
import com.prinorix.livedata.UserInfoLiveData;
import com.prinorix.manager.AnalyticsManager;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Constants;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.manager.messages.MessageManager;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.ui.manager.ImageLoadingListener;
import com.prinorix.ui.video.AdFragment;
import com.prinorix.ui.view.custom.AspectFrameLayout;
import com.prinorix.ui.view.custom.LevelBadge;
import com.prinorix.utils.AnimationUtils;
import com.prinorix.utils.CODESViewUtils;
import com.prinorix.utils.DialogUtils;
import com.prinorix.utils.DrawableUtils;
import com.prinorix.utils.FontManager;
import com.prinorix.utils.SharedPreffUtils;
import com.prinorix.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import java8.util.Optional;

/**
 * Implements AdFragment.AdFragmentListener so the child AdFragment can report back. adFinished is
 * also called by this class's own code as the shared end point for image, video and audio content.
 */
public class MessageFragment extends DialogFragment implements AdFragment.AdFragmentListener {

    public static final String TAG = "MessageFragment";
    private static final String PARAM_MESSAGE = "param_message";
    /**
     * Interval between ticks of both countdown runnables: one second.
     */
    private static final long DELAY_MILLIS = TimeUnit.SECONDS.toMillis(1);

    /**
     * Set only from the arguments in onCreate. Later lifecycle methods use it without null checks,
     * so the fragment must be created through newInstance.
     */
    private Message message;
    /**
     * Bound to the main looper so the countdown runnables update views on the UI thread. Its
     * callbacks are removed in onDestroyView and when the link button is tapped.
     */
    private Handler countdownHandler;
    /**
     * Stays null when the message duration is not positive. Only code paths guarded by a positive
     * duration or a null check touch it.
     */
    private TextView countdownTextView;
    private View welcomeLogoView;
    private View closeView;
    /**
     * When true, onDestroy asks MessageManager to check messages again. Only onOptionClick can
     * clear it.
     */
    private boolean checkMessagesAtExit;
    private ViewGroup contentTopView;
    private ViewGroup contentCenterView;
    private ViewGroup contentBottomView;
    private TextView titleView;
    private AspectFrameLayout aspectFrameLayout;
    private ImageView imageView;
    private VideoView videoView;
    private View adsContainer;
    private AdFragment adFragment;
    private FontManager fontManager;
    private Optional<Theme> theme;
    private LinearLayout optionsLayout;
    private View loadingView;
    private TextView descriptionView;
    private TextView counterView;
    private ProgressBar progressBar;
    private Button linkView;
    private LevelBadge levelBadgeView;
    private int edgeMarginPx;
    /**
     * Remaining seconds for image messages. initImageMessage sets it from the duration, and
     * imageCountDown decrements it.
     */
    private long countdown;
    @ColorInt
    private int appSecondaryColor;
    @ColorInt
    private int textColor;
    @ColorInt
    private int appColor;
    @ColorInt
    private int messageBackgroundColor;

    @ColorInt
    private int messageHeaderBackgroundColor;
    @ColorInt
    private int messageTextColor;
    @ColorInt
    private int menuCellTextColor;

    /**
     * The Message goes into the argument Bundle as a Serializable, so it is restored with the
     * arguments when the fragment is recreated.
     */
    public static MessageFragment newInstance(Message message) {
        Bundle args = new Bundle();
        args.putSerializable(PARAM_MESSAGE, message);
        MessageFragment fragment = new MessageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fontManager = App.graph().fontManager();
        theme = ConfigurationManager.getTheme();

        menuCellTextColor = fontManager.getMenuCellFont().getColor();

        // Without a theme, these colors fall back to 0, which is fully transparent. The text color
        // instead falls back to opaque black.
        messageHeaderBackgroundColor = theme.map(Theme::getMessageHeaderBackgroundColor).orElse(0);
        messageBackgroundColor = theme.map(Theme::getMessageOptionsBackgroundColor).orElse(0);
        messageTextColor = theme.map(Theme::getMessageTextColor).orElse(0);

        appSecondaryColor = theme.map(Theme::getAppSecondaryColor).orElse(0);
        textColor = theme.map(Theme::getTextColor).orElse(0xFF000000);
        appColor = theme.map(Theme::getAppColor).orElse(0);

        edgeMarginPx = theme.map(Theme::getEdgeMarginPx).orElse(0);

        // Without arguments, message stays null, and the later lifecycle calls that dereference it
        // would fail.
        if (getArguments() != null) {
            message = (Message) getArguments().getSerializable(PARAM_MESSAGE);
        }

        countdownHandler = new Handler(Looper.getMainLooper());
        // Defaults to true, so closing by any path other than a successfully routed option still
        // triggers a message check.
        checkMessagesAtExit = true;

        AnalyticsManager.logEvent(R.string.event_message_screen_loaded);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both the back button and a touch outside close the dialog only when the message allows
        // dismissal.
        getDialog().setCancelable(message.canBeDismissed());
        getDialog().setCanceledOnTouchOutside(message.canBeDismissed());

        Window window = getDialog().getWindow();
        if (window != null) {
            // A transparent window background leaves only the layout's own backgrounds visible
            // around the content.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Copying the current attributes first means only the width and height change.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(window.getAttributes());
            layoutParams.width = calculateDialogWidth();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }
    }

    /**
     * Uses the message width only when it is positive and narrower than the screen; otherwise the
     * screen width minus six edge margins. For example, on a 1080 px screen, a 300 dp width that
     * converts to 900 px gives 900. A width of 0 with a 16 px margin gives 1080 − 96 = 984.
     */
    private int calculateDialogWidth() {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int maxMessageWidth = displayMetrics.widthPixels;
        int messageWidthDp = message.getWidth();
        int messageWidth = messageWidthDp > 0 ? Utils.convertDpToPixels(messageWidthDp) : 0;
        return messageWidth > 0 && messageWidth < maxMessageWidth ? messageWidth : maxMessageWidth - 6 * edgeMarginPx;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a non-null container, the two-argument inflate attaches the layout to it and
        // returns the container rather than the inflated root.
        return inflater.inflate(R.layout.fragment_message, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Window window = getDialog().getWindow();
        if (window != null) {
            // A window feature must be requested before the dialog's content view is set, which
            // happens later, in onActivityCreated.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }

        contentTopView = view.findViewById(R.id.layout_content_top);
        contentCenterView = view.findViewById(R.id.layout_content_center);
        contentBottomView = view.findViewById(R.id.layout_content_bottom);
        welcomeLogoView = view.findViewById(R.id.welcome_logo);
        closeView = view.findViewById(R.id.close);
        titleView = view.findViewById(R.id.titleView);
        aspectFrameLayout = view.findViewById(R.id.static_media_container);
        imageView = view.findViewById(R.id.adsImageView);
        videoView = view.findViewById(R.id.adsVideoView);
        loadingView = view.findViewById(R.id.loading_view);
        adsContainer = view.findViewById(R.id.ads_container);
        linkView = view.findViewById(R.id.link);
        progressBar = view.findViewById(R.id.progressBar);
        optionsLayout = view.findViewById(R.id.optionsLayout);
        levelBadgeView = view.findViewById(R.id.levelBadge);
        counterView = view.findViewById(R.id.counterView);

        // initCountDownView runs before initContent so the countdown view already exists when
        // media callbacks show it. initContent may dismiss at once (audio, or no media), yet the
        // later init calls still run. initLinkView runs after initContent so it sees any link that
        // initAdsMessage put on the message.
        initCountDownView(view);
        initWelcomeLogo();
        initCloseView();
        initTitleView();
        initContent();
        initLevelBadge();
        initLinkView();
        initDescriptionView(view);
        initCounterView();
        initProgressView();
        initOptionsLayout();

        // The header background color is reused for the center and bottom content containers as
        // well.
        CODESViewUtils.setBackgroundColor(view, R.id.titleView, messageHeaderBackgroundColor);
        CODESViewUtils.setBackgroundColor(view, R.id.layout_content_center, messageHeaderBackgroundColor);
        CODESViewUtils.setBackgroundColor(view, R.id.layout_content_bottom, messageHeaderBackgroundColor);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Started here rather than at view creation, so the animations replay each time the dialog
        // resumes, beginning from the initial values the init methods set.
        animateProgress();
        startCounterAnimation();
    }

    private void initLevelBadge() {
        // The badge is shown only when constants exist, gamification is enabled and the message
        // carries gamification data. Otherwise the layout's own visibility is kept.
        ConfigurationManager.getConstants()
                .filter(Constants::isGamificationEnabled)
                .flatMap(c -> message.getGamification())
                .map(Gamification::getLevel)
                .ifPresent(level -> {
                    levelBadgeView.setLevel(level);
                    CODESViewUtils.setMargins(levelBadgeView, edgeMarginPx);

                    levelBadgeView.setVisibility(View.VISIBLE);
                });
    }

    private void initWelcomeLogo() {
        // Only ever made visible here; when showLogo is false, the layout's default visibility
        // applies.
        if (message.showLogo()) {
            welcomeLogoView.setVisibility(View.VISIBLE);
        }
    }

    private void initCountDownView(@NonNull View view) {
        // With a zero or negative duration, no countdown view is created and countdownTextView
        // stays null.
        if (message.getDuration() > 0) {
            countdownTextView = (TextView) LayoutInflater.from(view.getContext()).inflate(R.layout.message_countdown_view, null);

            // Over media, the countdown fills the center container with text four times the
            // primary font size. Otherwise it sits, wrap-sized, in the top container.
            if (message.isDurationOverMedia()) {
                countdownTextView.setTypeface(fontManager.getPrimaryFont().getTypeFace());
                countdownTextView.setTextSize(fontManager.getPrimaryFont().getSize() * 4);
                countdownTextView.setTextColor(textColor);

                contentCenterView.addView(countdownTextView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            } else {
                Utils.applyFont(countdownTextView, fontManager.getPrimaryFont(), textColor);
                contentTopView.addView(countdownTextView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            }

            // Still hidden unless the message also asks for its duration to be shown; see
            // updateCountDownVisibility.
            updateCountDownVisibility(true);
        }
    }

    private void initCloseView() {
        // Without dismissal allowed, the close view keeps its layout visibility and has no click
        // listener.
        if (message.canBeDismissed()) {
            closeView.setOnClickListener(view -> onCancel());
            closeView.setVisibility(View.VISIBLE);
        }
    }

    private void initTitleView() {
        String title = message.getName();
        if (!TextUtils.isEmpty(title)) {
            Utils.applyFont(titleView, fontManager.getPrimaryFont(), messageTextColor);
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the message's image, video or ads; an audio-only message finishes at once
     * and a message without any media is dismissed.
     **/
    private void initContent() {
        float aspectRatio = message.getAspectRatio();
        Message.Media media = message.getMedia();
        // The checks run in a fixed order, so a message with both an image and a video shows only
        // the image. Cues are used only when no image, audio or video URL is set.
        if (!TextUtils.isEmpty(media.getImageUrl())) {
            initImageMessage(aspectRatio, media.getImageUrl());
        } else if (!TextUtils.isEmpty(media.getAudioUrl())) {
            // Audio is not played here; the message ends straight away through adFinished.
            adFinished();
        } else if (!TextUtils.isEmpty(media.getVideoUrl())) {
            initVideoMessage(aspectRatio, media.getVideoUrl());
        } else if (message.getCues() != null) {
            initAdsMessage(aspectRatio);
        } else {
            dismissAllowingStateLoss();
        }
    }

    private void initLinkView() {
        String messageLink = message.getLink();
        if (!TextUtils.isEmpty(messageLink)) {
            // A plain substring test, so a link containing "register" anywhere in it counts as an
            // account link.
            boolean isAccountLink = messageLink.contains("login") || messageLink.contains("upgrade")
                    || messageLink.contains("premium") || messageLink.contains("register");

            addActionForUserState(isAccountLink, linkView);
            linkView.setVisibility(View.VISIBLE);
        } else {
            linkView.setVisibility(View.GONE);
        }
    }

    private void initDescriptionView(@NonNull View view) {
        String brief = message.getBrief();
        if (!TextUtils.isEmpty(brief)) {
            // The view is inflated only when the brief is non-empty, but its text comes from
            // getDescriptionOrBrief.
            descriptionView = (TextView) LayoutInflater.from(view.getContext()).inflate(R.layout.message_description_view, null);

            // Over media, the text is pinned to the bottom of the center container, and a gradient
            // view is shown to sit behind it. Otherwise it becomes the first child of the bottom
            // container.
            if (message.isDescriptionOverMedia()) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.BOTTOM;
                contentCenterView.addView(descriptionView, layoutParams);
                descriptionView.setGravity(Gravity.BOTTOM);

                View gradientView = view.findViewById(R.id.gradientView);
                gradientView.setBackground(DrawableUtils.makeCellGradient(true, true));
                gradientView.setVisibility(View.VISIBLE);
            } else {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                contentBottomView.addView(descriptionView, 0, layoutParams);
            }

            Utils.applyFont(descriptionView, fontManager.getPrimaryFont(), menuCellTextColor);
            // Horizontal margins are doubled. With a 16 px edge margin, that gives 32 px at left
            // and right and 16 px at top and bottom.
            CODESViewUtils.setMargins(descriptionView, edgeMarginPx * 2, edgeMarginPx, edgeMarginPx * 2, edgeMarginPx);
            descriptionView.setText(message.getDescriptionOrBrief());
            descriptionView.setVisibility(View.VISIBLE);
        }
    }

    private void initCounterView() {
        MessageCounter counter = message.getCounter();
        // The counter is shown only for a non-null value above zero. The same test gates
        // startCounterAnimation.
        if (counter != null && counter.getValue() != null && counter.getValue() > 0) {
            // If the counter's color string cannot be parsed, the message text color is used.
            int color = Utils.parseColor(counter.getColor(), messageTextColor);
            counterView.setTypeface(fontManager.getPrimaryFont().getTypeFace());
            counterView.setTextSize(fontManager.getPrimaryFont().getSize() * 1.5f);
            counterView.setTextColor(color);

            // An empty format falls back to "%d", so a value of 42 first shows "42". The format
            // must accept one integer argument.
            String counterFormat = TextUtils.isEmpty(counter.getFormat()) ? "%d" : counter.getFormat();
            counterView.setText(String.format(counterFormat, counter.getValue()));
            counterView.setVisibility(View.VISIBLE);
        }
    }

    private void startCounterAnimation() {
        MessageCounter counter = message.getCounter();
        if (counter != null && counter.getValue() != null && counter.getValue() > 0) {
            String counterFormat = counter.getFormat();
            counterFormat = TextUtils.isEmpty(counterFormat) ? "%d" : counterFormat;
            // Counts up from 0 to the final value over 1000 ms, replacing the text set in
            // initCounterView.
            AnimationUtils.counterView(0, counter.getValue(), counterView, counterFormat, 1000L);
        }
    }

    private void initProgressView() {
        Message.Progress progress = message.getProgress();
        if (progress != null) {
            // A null or zero fill color falls back to the app secondary color.
            int color = Optional.ofNullable(progress.getFillColor()).filter(c -> c != 0).orElse(appSecondaryColor);
            progressBar.setProgressDrawable(DrawableUtils.generateProgressDrawable(color, progress.getColor()));
            CODESViewUtils.setMargins(progressBar, edgeMarginPx);

            // Values are fractions scaled onto 0–100. A start of "0.35" gives 35; an unparsable
            // value gives 0. The int cast truncates, so 0.357 also gives 35.
            float startValue = Utils.parseFloatValue(progress.getStartValue(), 0);

            final int PROGRESS_RANGE_MAX = 100;
            progressBar.setMax(PROGRESS_RANGE_MAX);
            progressBar.setProgress((int) (startValue * PROGRESS_RANGE_MAX));
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void animateProgress() {
        if (message.getProgress() != null) {
            // An unparsable or missing end value defaults to 1, which animates the bar to full
            // (100).
            float endValue = Utils.parseFloatValue(message.getProgress().getEndValue(), 1);
            final int PROGRESS_RANGE_MAX = 100;
            AnimationUtils.progress(progressBar, (int) (endValue * PROGRESS_RANGE_MAX));
        }
    }

    private void initOptionsLayout() {
        // Cleared first so rebuilding the view does not duplicate option buttons.
        optionsLayout.removeAllViews();

        if (message.getOptions() != null && !message.getOptions().isEmpty()) {
            optionsLayout.setVisibility(View.VISIBLE);
            optionsLayout.setPadding(0, edgeMarginPx, 0, 0);
            optionsLayout.setBackgroundColor(messageBackgroundColor);

            for (MessageOption option : message.getOptions()) {
                optionsLayout.addView(createOptionButton(option));
            }
        }
    }

    private View createOptionButton(@NonNull MessageOption option) {
        TextView optionView = new TextView(getContext());

        Utils.applyFont(optionView, fontManager.getPrimaryFont(), textColor);
        // Each option fills the width, at a fixed height from the message_option_height dimension.
        optionView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.message_option_height)));
        optionView.setBackgroundColor(appColor);
        optionView.setGravity(Gravity.CENTER);
        optionView.setText(option.getTitle());
        CODESViewUtils.setMargins(optionView, edgeMarginPx, 0, edgeMarginPx, edgeMarginPx);

        optionView.setOnClickListener(view -> onOptionClick(option));

        return optionView;
    }

    private void onOptionClick(MessageOption option) {
        // Tries the option link first and the first object only if that route returns false. If
        // either call returns true, no message check runs at exit; if both return false, it still
        // runs.
        checkMessagesAtExit = !RoutingManager.route(option.getLink()) && !RoutingManager.route(option.getFirstObject());
        dismissAllowingStateLoss();
    }

    /**
     * Shows the value, then re-posts the given runnable one second later. Each runnable calls back
     * into this, so the tick loop continues until its callbacks are removed.
     */
    private void updateCountDownView(long countdown, Runnable runnable) {
        countdownTextView.setText(String.valueOf(countdown));
        countdownHandler.postDelayed(runnable, DELAY_MILLIS);
    }

    private void initImageMessage(float aspectRatio, @NonNull String imageUrl) {
        aspectFrameLayout.setVisibility(View.VISIBLE);
        aspectFrameLayout.setAspectRatio(aspectRatio);
        imageView.setVisibility(View.VISIBLE);
        imageView.setScaleType(message.getImageScaleType());

        // The countdown starts only once the image has loaded, not when the dialog opens.
        countdown = message.getDuration();

        App.graph().imageManager().displayImage(imageUrl, imageView, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, String failReason) {
                // A failed load ends the message just as a finished countdown does.
                adFinished();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Trace for a duration of 3: load shows "3", then ticks show 2, 1 and 0, and the
                // fourth tick drops to −1 and calls adFinished. The image therefore stays about
                // four seconds.
                if (countdown > 0) {
                    updateCountDownView(countdown, imageCountDown);
                    updateCountDownVisibility(true);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                adFinished();
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initVideoMessage(float aspectRatio, @NonNull String videoUrl) {
        CODESViewUtils.setMarginTop(aspectFrameLayout, edgeMarginPx);
        aspectFrameLayout.setVisibility(View.VISIBLE);
        aspectFrameLayout.setAspectRatio(aspectRatio);
        loadingView.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.VISIBLE);
        // The countdown starts only when a countdown view exists, i.e. when the duration is
        // positive. The loading indicator is hidden once playback is ready.
        videoView.setOnPreparedListener(mediaPlayer -> {
            if (countdownTextView != null) {
                countdownHandler.postDelayed(videoCountDown, DELAY_MILLIS);
                updateCountDownVisibility(true);
            }
            loadingView.setVisibility(View.GONE);
        });

        // Returning true marks the error as handled, so VideoView does not also fire its
        // completion listener, and adFinished runs only once.
        videoView.setOnErrorListener((mediaPlayer, i, i1) -> {
            adFinished();
            return true;
        });

        videoView.setOnCompletionListener(mediaPlayerParam -> adFinished());

        // Each touch-down toggles between pause and play. Returning false lets the touch continue
        // to other handlers.
        videoView.setOnTouchListener((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                } else {
                    videoView.start();
                }
            }
            return false;
        });
        videoView.requestFocus();
        videoView.setVideoURI(Uri.parse(videoUrl));
        videoView.start();
    }

    private void initAdsMessage(float aspectRatio) {
        adsContainer.setVisibility(View.VISIBLE);

        // Pre-, mid- and post-roll cues are joined in that order, but the loop breaks after the
        // first one, so only one AdFragment is ever shown.
        List<Cue> cues = new ArrayList<>();
        cues.addAll(message.getCues().getPreRoll());
        cues.addAll(message.getCues().getMidRoll());
        cues.addAll(message.getCues().getPostRoll());
        for (Cue cue : cues) {
            adFragment = AdFragment.newInstance(null, false, cue, message.getContext(), true, aspectRatio, 1, 1);
            getChildFragmentManager().beginTransaction().replace(R.id.ads_container, adFragment).commit();
            // Replaces the message link with the click URL of the cue's first package, which must
            // be an AdStatic. Because initLinkView runs later, the link button then targets this
            // URL.
            message.setLink(((AdStatic) cue.getPackages().get(0)).getFirstPackage().getClickUrl());
            break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stops both tick loops so no runnable touches views or calls adFinished after the view is
        // gone.
        countdownHandler.removeCallbacks(imageCountDown);
        countdownHandler.removeCallbacks(videoCountDown);

        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Runs after dismissal by any path; it is skipped only when an option was routed.
        if (checkMessagesAtExit) {
            MessageManager.getInstance().checkMessages();
        }
    }

    private void onCancel() {
        // Lets the child ad fragment cancel itself before the dialog is dismissed.
        if (adFragment != null) {
            adFragment.cancel();
        }

        dismissAllowingStateLoss();
    }

    @Override
    public void adCanceled() {
        dismissAllowingStateLoss();
    }

    @Override
    public void adFinished() {
        // The shared end point for finished or failed media, audio messages and the link button. A
        // default option is routed exactly as if it had been tapped.
        MessageOption defaultMessageOption = message.getDefaultMessageOption();
        if (defaultMessageOption != null) {
            onOptionClick(defaultMessageOption);
        } else {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void adClicked(String link) {
        // checkMessagesAtExit is left unchanged here, so onDestroy still checks messages after the
        // ad link is routed.
        RoutingManager.route(link);
        dismissAllowingStateLoss();
    }

    private void addActionForUserState(boolean isAccountLink, Button button) {
        if (isAccountLink) {
            // For an account link: logged-out users see a login label, logged-in non-premium users
            // see an upgrade label, and premium users get no button at all.
            if (!UserInfoLiveData.isLoggedIn()) {
                button.setText(R.string.login_register);
            } else if (!UserInfoLiveData.isPremiumUser()) {
                button.setText(R.string.upgrade_to_premium);
            } else {
                button.setVisibility(View.GONE);
            }
        } else {
            button.setText(R.string.learn_more);
        }

        RoutingManager.isExternalLink(message.getLink());
        button.setOnClickListener(v -> {
            // Stops the timers first so a tick cannot call adFinished a second time while the link
            // is handled.
            countdownHandler.removeCallbacks(imageCountDown);
            countdownHandler.removeCallbacks(videoCountDown);

            String link = message.getLink();
            // Internal links always proceed; external links proceed only when they are not
            // disabled in SharedPreffUtils. When proceeding, adFinished runs before the link is
            // routed, so any default option is routed first. When blocked, an alert is shown and
            // the dialog stays open.
            if (!RoutingManager.isExternalLink(link)) {
                adFinished();
                RoutingManager.route(link);
            } else {
                if (!SharedPreffUtils.isDisabledExternalLink()) {
                    adFinished();
                    RoutingManager.route(link);
                } else {
                    DialogUtils.showParentalControlsAlert(getActivity(), R.string.external_disabled_alert);
                }
            }
        });
    }

    private void updateCountDownVisibility(boolean isDurationVisible) {
        // Visible only when the caller asks for it and the message also enables showing its
        // duration.
        countdownTextView.setVisibility(isDurationVisible && message.isShowDuration() ? View.VISIBLE : View.GONE);
    }

    private Runnable imageCountDown = new Runnable() {
        @Override
        public void run() {
            // Decrements before checking, so the value 0 is still displayed and the message ends
            // one tick later.
            countdown--;
            if (countdown < 0) {
                adFinished();
            } else {
                updateCountDownView(countdown, this);
            }
        }
    };

    private Runnable videoCountDown = new Runnable() {
        @Override
        public void run() {
            if (videoView != null) {
                // Remaining playback time, truncated to whole seconds; for example 9500 ms shows
                // 9. This loop never ends the message itself; the completion listener does.
                long remainingTime = videoView.getDuration() - videoView.getCurrentPosition();
                long updatedProgress = TimeUnit.MILLISECONDS.toSeconds(remainingTime);
                updateCountDownView(updatedProgress, this);
            }
        }
    };

}
