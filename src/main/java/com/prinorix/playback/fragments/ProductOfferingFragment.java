/*
 * Shows a product-offering cue over playback. When the base class asks for new content,
 * updateContent takes the first package of the current sync cue as a ProductOffering and fills the
 * logo, featured thumbnails, product list, notice, skip button and terms from it. If free-to-play
 * is enabled, a countdown measured from the stored free-play timestamp is put in front of the
 * featured text each second, and the cue closes when it ends. The prompt button routes to the
 * upgrade screen with the selected product, or for logged-in content moderators marks the user
 * premium and closes the cue at once.
 */
package com.prinorix.playback.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.Video;
import com.prinorix.entity.cues.Cue;
import com.prinorix.entity.cues.Product;
import com.prinorix.entity.cues.ProductOffering;
import com.prinorix.livedata.UserInfoLiveData;
import com.prinorix.livedata.VideoServiceLiveData;
import com.prinorix.manager.AnalyticsManager;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.ContentManager;
import com.prinorix.manager.configuration.FreeToPlay;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.playback.PlaybackFragment;
import com.prinorix.ui.manager.ImageManager;
import com.prinorix.ui.view.custom.BgColorTextView;
import com.prinorix.ui.view.custom.ProductsLayout;
import com.prinorix.utils.AnimationUtils;
import com.prinorix.utils.CODESViewUtils;
import com.prinorix.utils.DrawableUtils;
import com.prinorix.utils.FontManager;
import com.prinorix.utils.SharedPreffUtils;
import com.prinorix.utils.StringUtils;
import com.prinorix.utils.TimeUtils;
import com.prinorix.utils.Utils;
import com.prinorix.utils.notifications.NotificationUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

import java8.util.Optional;
import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

import timber.log.Timber;

/**
 * Implementing the spannable-link listener lets links inside the terms text, built in updateTerms,
 * call back into onClickSpannableLink.
 */
public class ProductOfferingFragment extends BaseCueFragment implements Utils.OnClickSpannableListener {

    public static final String TAG = "ProductOfferingFragment";

    public static ProductOfferingFragment newInstance() {
        return new ProductOfferingFragment();
    }

    /**
     * Comes from the theme, or is transparent when there is no theme; featuredView is set up with
     * it together with the underline thickness.
     */
    @ColorInt
    protected int appSecondaryColor;
    protected int emphasizedTextUnderlineThicknessPx;

    private ImageView logoView;
    private LinearLayout featuredLayout;
    private BgColorTextView featuredView;
    private ProductsLayout productsLayout;
    private TextView noticeView;
    private TextView skipView;
    private TextView termsView;

    private FontManager.Font secondaryFont;

    /**
     * Set from the current sync cue in updateContent and null until then, so updateFeaturedView
     * falls back to empty featured text.
     */
    private @Nullable ProductOffering productOffering;

    private ImageManager imageManager;
    /**
     * The free-to-play countdown; each startTimer call replaces it, and onDestroy cancels it so no
     * tick or finish runs after the fragment is gone.
     */
    private CountDownTimer timer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // theme is optional, so missing values fall back to a transparent color and a zero
        // thickness instead of failing.
        this.appSecondaryColor = theme.map(Theme::getAppSecondaryColor).orElse(Color.TRANSPARENT);
        this.emphasizedTextUnderlineThicknessPx = theme.map(Theme::getEmphasizedTextUnderlineThicknessPx).orElse(0);
        this.secondaryFont = fontManager.getSecondaryFont();
        this.imageManager = App.graph().imageManager();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cue_product_offering, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.logoView = view.findViewById(R.id.logoView);
        this.featuredLayout = view.findViewById(R.id.featuredLayout);
        this.featuredView = view.findViewById(R.id.featuredView);
        this.productsLayout = view.findViewById(R.id.productsLayout);
        this.noticeView = view.findViewById(R.id.noticeView);
        this.skipView = view.findViewById(R.id.skipView);
        this.termsView = view.findViewById(R.id.termsView);

        // Caps the logo at half the physical screen width, for example 540 px on a 1080 px wide
        // display.
        logoView.setMaxWidth(Resources.getSystem().getDisplayMetrics().widthPixels / 2);
        // The top margin adds 50 dp to the edge margin, so the logo sits lower than its side
        // margins suggest.
        CODESViewUtils.setMargins(logoView, edgeMarginPx, edgeMarginPx + Utils.convertDpToPixels(50), edgeMarginPx, 0);

        featuredView.setUp(emphasizedTextUnderlineThicknessPx, appSecondaryColor);
        featuredView.setTypeface(fontManager.getPrimaryFont().getTypeFace());
        // The featured text uses the primary typeface at 1.5 times the secondary font size, for
        // example 24 sp for a 16 sp font.
        featuredView.setTextSize(TypedValue.COMPLEX_UNIT_SP, secondaryFont.getSize() * 1.5f);
        featuredView.setTextColor(textColor);
        // promptView comes from the base class; only its margins are set here, and
        // updatePromptButton sets its text and visibility.
        CODESViewUtils.setMargins(promptView, edgeMarginPx);

        noticeView.setTypeface(secondaryFont.getTypeFace());
        noticeView.setTextColor(textColor);
        CODESViewUtils.setMargins(noticeView, edgeMarginPx);

        Utils.applyFont(skipView, fontManager.getPrimaryFont(), textColor);
        skipView.setBackgroundColor(appColor);
        CODESViewUtils.setMargins(skipView, edgeMarginPx);

        termsView.setTypeface(secondaryFont.getTypeFace());
        termsView.setTextColor(textColor);
        termsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, secondaryFont.getSize() * 0.7f);
        CODESViewUtils.setMargins(termsView, edgeMarginPx * 2);

        CODESViewUtils.setMarginsStartEnd(productsLayout, edgeMarginPx * 2);

        // Free-to-play state is initialized here because startTimerIfNeed, reached from
        // updateContent, reads it.
        VideoServiceLiveData.instance().initializeFreeToPlay(view.getContext());
    }

    @Override
    protected void updateContent() {
        Timber.d("update content");
        // Without the bound cue service there is no current cue to read, so the update is skipped.
        if (!bound) return;

        Cue currentSyncCue = cuesService.getCurrentSyncCue();
        if (currentSyncCue != null && !currentSyncCue.getPackages().isEmpty()) {
            // Only the first package is used, and it is cast to ProductOffering. It is stored
            // before updateFeaturedView runs because that method reads its featured text.
            this.productOffering = (ProductOffering) currentSyncCue.getPackages().get(0);
            updateLogoView(productOffering.getLogoUrl());
            updateFeatured(productOffering.getFeatured());
            // A value of -1 shows the featured text without a countdown prefix; if a timer starts
            // below, each tick replaces that text.
            updateFeaturedView(-1);
            updateProducts(productOffering.getPackages(), productOffering.getPrompt());
            updateNoticeView(productOffering.getNotice());
            updateSkipView(productOffering.getSkip());
            updateTerms(productOffering.getTerms());
            startTimerIfNeed(cuesService.getCurrentVideo());
        }
    }

    private void startTimerIfNeed(final @Nullable Video video) {
        // No countdown starts when free-to-play is disabled or is not allowed for the current
        // video.
        if (isDisabledFreeToPlay() || !VideoServiceLiveData.instance().freeToPlayAllowed(video)) {
            return;
        }
        VideoServiceLiveData
            .instance()
            .freeToPlayOptional()
            .filter(FreeToPlay::isEnabled)
            .map(FreeToPlay::getInterval)
            .ifPresent(i -> {
                // An interval of 0 means no countdown, so the lambda returns without starting one.
                if ((i == 0)) {
                    return;
                }
                startTimer(i);
            });
    }

    private void updateProducts(List<CODESContentObject> packages, String prompt) {
        // Keeps at most three of the products that checkAvailableProducts yields, in their order.
        final List<Product> availableProducts = VideoServiceLiveData.instance()
                .checkAvailableProducts(packages)
                .limit(3)
            .collect(Collectors.toList());
        productsLayout.setProducts(availableProducts, prompt, this::onClickPrompt);
        // The separate prompt button shows only when two or three products are available; with
        // zero or one product the prompt text goes only to productsLayout.
        updatePromptButton(availableProducts.size() > 1 ? prompt : null);
    }

    private void startTimer(int timeSec) {
        // The old timer is cancelled first, so two countdowns never both update the view and both
        // close the cue.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        final long lastFreePlayTimeStamp = SharedPreffUtils.getFreeToPlayTimeStamp();
        // With no stored free-play timestamp (0 or less), no countdown starts and the cue stays
        // open.
        if (lastFreePlayTimeStamp <= 0) {
            return;
        }

        // The remaining time is the interval minus the whole seconds since the timestamp. An
        // interval of 600 s with 120 s elapsed gives a 480 s countdown; with 700 s elapsed the
        // result is -100 and the cue closes at once.
        final long dif = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - lastFreePlayTimeStamp);
        timeSec -= (int) dif;
        if (timeSec > 0) {
            timer = new CountDownTimer(TimeUnit.SECONDS.toMillis(timeSec), 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Ticks about once a second, and the remaining milliseconds are cut down to
                    // whole seconds, so 479600 ms shows as 479.
                    updateFeaturedView(TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished));
                }

                @Override
                public void onFinish() {
                    // The notification is cancelled only while the fragment is resumed; the reset,
                    // the poll check and the close run in every case.
                    if (isResumed()) {
                        NotificationUtils.cancelFreeToPlayNotification(getContext());
                    }
                    VideoServiceLiveData.instance().queueResetFreeToPlay();
                    ContentManager.getInstance().checkPollSubmission();
                    closeCue();
                }
            };
            timer.start();
        } else {
            // The free-play interval has already passed, so the offering is dismissed without a
            // countdown.
            closeCue();
        }
    }

    private void updatePromptButton(String text) {
        if (!TextUtils.isEmpty(text)) {
            promptView.setVisibility(View.VISIBLE);
            promptView.setText(text);
        } else {
            promptView.setVisibility(View.GONE);
        }
    }

    private void updateLogoView(@Nullable String url) {
        if (!TextUtils.isEmpty(url)) {
            logoView.setVisibility(View.VISIBLE);
            imageManager.displayImage(url, logoView);
        } else {
            logoView.setVisibility(View.GONE);
        }
    }

    protected void updateFeatured(@NonNull List<CODESContentObject> contentObjects) {
        if (!contentObjects.isEmpty()) {
            featuredLayout.setVisibility(View.VISIBLE);
            // Width is the screen width divided by the number of featured objects, minus the edge
            // margin, and height is width times the fixed factor. On a 1080 px screen with 3
            // objects and a 24 px margin, width is 336 and height is about 480. One params object
            // is shared by every thumbnail, and weight 1 lets them split the row.
            final int width = Resources.getSystem().getDisplayMetrics().widthPixels / contentObjects.size() - edgeMarginPx;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, (int) (width * 1.4285714286f));
            params.weight = 1f;
            params.setMargins(edgeMarginPx / 2, edgeMarginPx, edgeMarginPx / 2, edgeMarginPx);
            // Clearing first stops repeated updateContent calls from stacking up thumbnails.
            featuredLayout.removeAllViews();
            StreamSupport.stream(contentObjects)
                    .limit(3)
                    .forEach(contentObject -> {
                        final View view = initFeaturedView(contentObject, params);
                        // initFeaturedView returns null when the fragment has no context, so those
                        // items are skipped.
                        if (view != null) {
                            featuredLayout.addView(view);
                        }
                    });
        } else {
            featuredLayout.setVisibility(View.GONE);
        }
    }

    @Nullable
    private View initFeaturedView(CODESContentObject contentObject, LinearLayout.LayoutParams layoutParams) {
        final Context context = getContext();
        if (context == null) return null;

        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(layoutParams);

        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageManager.displayImage(contentObject.getThumbnailUrl(), imageView);

        View gradientView = new View(context);
        gradientView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The gradient covers the whole thumbnail and is drawn between the image and the name
        // text.
        gradientView.setBackground(DrawableUtils.getGradientDrawable(new int[]{0x00000000, 0x00000000, 0x19000000, 0x99000000, 0xff000000}, false));

        TextView nameView = new TextView(getContext());
        FrameLayout.LayoutParams paramsNameView = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        paramsNameView.gravity = Gravity.BOTTOM;
        nameView.setLayoutParams(paramsNameView);
        nameView.setMaxLines(2);
        nameView.setText(contentObject.getName());
        nameView.setTypeface(fontManager.getPrimaryItalicFont().getTypeFace());
        nameView.setTextSize(fontManager.getPrimaryItalicFont().getSize() * 0.6f);
        nameView.setTextColor(textColor);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        ConfigurationManager.setShadowLayer(nameView);
        CODESViewUtils.setMargins(nameView, edgeMarginPx);

        View dimOverlay = new View(getContext());
        // With no explicit params it gets FrameLayout's default match-parent size, so the
        // translucent color covers the whole thumbnail.
        dimOverlay.setBackgroundColor(0x88000000);

        // FrameLayout draws children in add order, so dimOverlay is drawn above the image, gradient and
        // name.
        frameLayout.addView(imageView);
        frameLayout.addView(gradientView);
        frameLayout.addView(nameView);
        frameLayout.addView(dimOverlay);

        return frameLayout;
    }

    private void updateFeaturedView(long timeSec) {
        final String str = productOffering != null ? productOffering.getFeaturedText() : "";
        featuredView.setVisibility(View.VISIBLE);
        // A negative time leaves out the countdown. Otherwise "Play in" and the formatted time
        // come first, followed by a blank line and then the featured text.
        final String strTimer = timeSec >= 0 ? String.format("Play in %s\n\n", TimeUtils.formatElapsedTime((int) timeSec)) : "";
        // Any "<br />" tags in the featured text become line breaks, because the view shows plain
        // text.
        featuredView.setText(String.format("%1$s%2$s", strTimer, str).replaceAll("<br />", "\n"));
    }

    private void updateNoticeView(@Nullable String text) {
        if (!TextUtils.isEmpty(text)) {
            noticeView.setVisibility(View.VISIBLE);
            noticeView.setText(text);
        } else {
            noticeView.setVisibility(View.GONE);
        }
    }

    private void updateSkipView(Optional<ProductOffering.Skip> skip) {
        skip.ifPresentOrElse(s -> {
            // The skip button shows only when canSkip is true and the prompt is non-empty; an
            // absent Skip hides it as well.
            if (s.canSkip() && !TextUtils.isEmpty(s.getPrompt())) {
                skipView.setVisibility(View.VISIBLE);
                skipView.setText(s.getPrompt());
                skipView.setOnClickListener(v -> onSkipSelected(s.getLink()));
            } else {
                skipView.setVisibility(View.GONE);
            }
        }, () -> skipView.setVisibility(View.GONE));
    }

    private void updateTerms(@Nullable String terms) {
        if (!TextUtils.isEmpty(terms)) {
            termsView.setVisibility(View.VISIBLE);
            // Links in the terms call back into onClickSpannableLink through this;
            // LinkMovementMethod is needed for those spans to receive taps.
            termsView.setText(StringUtils.makeSpannable(terms, 0.7f, postStatusAttributeColor, this));
            termsView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            termsView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onClickPrompt(View view) {
        AnimationUtils.beat(view);

        final Product selectedProduct = productsLayout.getSelectedProduct();
        // When no product is selected, the tap only plays the animation.
        if (selectedProduct != null) {
            // Logged-in content moderators skip the purchase: they are marked premium and the cue
            // completes at once.
            if (UserInfoLiveData.isLoggedIn() && UserInfoLiveData.isContentModerator()) {
                UserInfoLiveData.setPremiumUser(true);
                onPurchaseCompleted();
            } else {
                AnalyticsManager.logEvent(R.string.event_product_offering_start_purchase);
                // The selected product is stored in the shared live data before routing, so it is
                // already set when the upgrade route opens.
                VideoServiceLiveData.instance().selectProduct(selectedProduct);
                RoutingManager.routeToNav("upgrade");
            }
        }
    }

    /**
     * A public entry for a finished purchase: it cancels the free-to-play notification and closes
     * the cue, without the analytics that onPurchaseCompleted logs.
     */
    public void purchased() {
        NotificationUtils.cancelFreeToPlayNotification(getContext());
        closeCue();
    }

    private void onPurchaseCompleted() {
        AnalyticsManager.logEvent(R.string.event_product_offering_purchase_completed);
        ContentManager.getInstance().checkPollSubmission();
        closeCue();
    }

    private void cancelParent() {
        if (getParentFragment() instanceof PlaybackFragment) {
            ((PlaybackFragment) getParentFragment()).cancel();
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        Timber.i("ProductOffering cancelled");
        // Besides the base cancel, this schedules the free-to-play notification and logs the
        // cancellation.
        NotificationUtils.setUpFreeToPlayNotification();
        AnalyticsManager.logEvent(R.string.event_product_offering_cancelled);
    }

    private void onSkipSelected(@Nullable String linkStr) {
        AnalyticsManager.logEvent(R.string.event_product_offering_skipped);
        // The free-to-play reset is queued before any routing, whichever link path follows.
        VideoServiceLiveData.instance().queueResetFreeToPlay();
        if (!TextUtils.isEmpty(linkStr)) {
            final Uri linkUri = Uri.parse(linkStr);
            // A "local" link runs another cue in the bound cue service and closes this one; if the
            // service is not bound, nothing more happens and the cue stays open.
            if ("local".equals(linkUri.getScheme())) {
                if (bound) {
                    cuesService.runLocalCue(linkUri);
                    closeCue();
                }
            } else {
                // Any other link leaves playback: the parent is cancelled first, then the app
                // routes to the link.
                cancelParent();
                RoutingManager.route(linkUri);
            }
        } else {
            closeCue();
        }
    }

    @Override
    public void onClickSpannableLink(String link) {
        // The route is queued first, and then the parent is finished if it is a PlaybackFragment.
        RoutingManager.addRoute(link);
        if (getParentFragment() instanceof PlaybackFragment) {
            ((PlaybackFragment) getParentFragment()).finish();
        }
    }

    @Override
    public void onDestroy() {
        // Stops the countdown so onTick and onFinish cannot update views or close the cue after
        // destruction.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }
}
