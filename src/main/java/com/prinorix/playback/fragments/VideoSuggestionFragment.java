/*
 * Shows an end-of-playback suggestion screen inside a playback fragment. It displays the next
 * video's thumbnail, name and description, a countdown, four suggested thumbnails, and play,
 * rewind and home buttons. Theme values and fonts are read in onCreate and applied to the views in
 * onViewCreated. Each onResume binds to the playback service; once connected, the service's
 * suggestion callbacks push the background, suggested items, next-video info, countdown ticks and
 * completion into the views. Button clicks reach the service only while bound is true, and onPause
 * tears the binding down, so binding is paired with resume and pause.
 */
package com.prinorix.playback.fragments;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.Video;
import com.prinorix.manager.AnalyticsManager;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.manager.thumbnail.ThumbnailFormat;
import com.prinorix.playback.PlaybackFragment;
import com.prinorix.playback.VideoSizeFormat;
import com.prinorix.playback.helpers.PlaybackServiceImpl;
import com.prinorix.playback.service.SuggestService;
import com.prinorix.ui.manager.ImageManager;
import com.prinorix.ui.utils.PressedEffectStateListDrawable;
import com.prinorix.ui.view.custom.RoundRectLayout;
import com.prinorix.utils.CODESViewUtils;
import com.prinorix.utils.FontManager;

import java8.util.Optional;

import timber.log.Timber;

public class VideoSuggestionFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = "VideoSuggestionFragment";
    /**
     * Four thumbnails, where index i shows suggested item i and a click on index i opens
     * suggestion position i.
     */
    private ImageView[] suggestedView;
    private ImageView nextImageView;
    private View nextImageLayout;
    private TextView tvNameEpisode;
    private TextView tvDescriptionEpisode;
    private TextView tvSmallTime;
    private TextView tvTime;

    private SuggestService suggestService;
    /**
     * Set true only at the end of onServiceConnected, after the listener is registered and bind()
     * is called. Cleared on disconnect and on every onPause. Every click path checks it before
     * touching suggestService.
     */
    private boolean bound = false;

    /**
     * Read when the fragment is constructed; an empty theme makes onCreate fall back to zero
     * colors, zero sizes and false flags.
     */
    protected Optional<Theme> theme = ConfigurationManager.getTheme();
    /**
     * Holds the parent only while attached and only when the parent is a PlaybackFragment. When
     * empty, home and completion simply do not finish anything.
     */
    protected Optional<PlaybackFragment> parentFragment = Optional.empty();

    @ColorInt
    protected int textColor;
    @ColorInt
    protected int contentBorderColor;
    protected int contentThumbRadius;
    protected int contentBorderThicknessPx;

    protected boolean roundCorners, contentBorderEnabled, italicContentFontsEnabled;

    protected FontManager.Font primaryFont;
    protected FontManager.Font primaryItalicFont;
    protected FontManager.Font secondaryFont;
    protected FontManager.Font secondaryItalicFont;

    public static Fragment newInstance(){
        return new VideoSuggestionFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no theme, the border color and thickness become 0, and either zero value disables
        // the border in onViewCreated.
        textColor = theme.map(Theme::getTextColor).orElse(0);
        contentBorderColor = theme.map(Theme::getContentBorderColor).orElse(0);
        roundCorners = theme.map(Theme::isRoundCorners).orElse(false);
        contentBorderEnabled = theme.map(Theme::isContentBorderEnabled).orElse(false);
        italicContentFontsEnabled = theme.map(Theme::isItalicContentFontsEnabled).orElse(false);
        contentThumbRadius = theme.map(Theme::getContentThumbRadius).orElse(0);
        contentBorderThicknessPx = theme.map(Theme::getContentBorderThicknessPx).orElse(0);

        // The setUp*View helpers dereference these fonts, so this must run before onViewCreated,
        // which the fragment lifecycle ensures.
        primaryFont = App.graph().fontManager().getPrimaryFont();
        secondaryFont = App.graph().fontManager().getSecondaryFont();
        primaryItalicFont = App.graph().fontManager().getPrimaryItalicFont();
        secondaryItalicFont = App.graph().fontManager().getSecondaryItalicFont();

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_suggestion, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView alsoBar = view.findViewById(R.id.tvAlsoBar);
        setUpTextView(view.findViewById(R.id.tvAlsoBar));
        alsoBar.setTextColor(textColor);

        nextImageView = view.findViewById(R.id.imageView1);
        nextImageLayout = view.findViewById(R.id.layout_next_image);
        tvNameEpisode = view.findViewById(R.id.tvNameEpisode);
        setUpTitleView(tvNameEpisode);
        tvDescriptionEpisode = view.findViewById(R.id.tvDescriptionEpisode);
        setUpSubtitleView(tvDescriptionEpisode);
        tvTime = view.findViewById(R.id.txtTime);
        setUpTextView(tvTime);
        tvSmallTime = view.findViewById(R.id.smallTime);
        setUpTextView(tvSmallTime);
        initSuggestedViews(view);
        // Runs after nextImageLayout has been looked up, so showDetails can also resize it for the
        // parent's current size format.
        onUpdateVideoSizeFormat();

        RoundRectLayout nextImageContainer = view.findViewById(R.id.nextImViewContainer);
        nextImageContainer.setAspectRatio(ThumbnailFormat.getDefaultAspectRatio());

        if(roundCorners){
            nextImageContainer.setCornerRadius(contentThumbRadius);
        }

        // The border needs the flag plus a non-zero color and thickness. The thickness is doubled,
        // so a themed 2 px becomes 4 px.
        if(contentBorderEnabled && contentBorderColor != 0 && contentBorderThicknessPx != 0){
            nextImageContainer.setBorderPx(contentBorderColor, contentBorderThicknessPx * 2);
        }

        setUpTextView(view.findViewById(R.id.tvTitle));

        setUpButton(view, R.id.imagePlay, R.drawable.button_play);
        setUpButton(view, R.id.btnRewind, R.drawable.rewind_button);
        setUpButton(view, R.id.smallRewind, R.drawable.rewind_button);
        setUpButton(view, R.id.btnHome, R.drawable.exit_button_left);
    }

    private void setUpButton(@NonNull View view, @IdRes int viewRes, @DrawableRes int drawableRes) {
        ImageView btn = view.findViewById(viewRes);
        // Wraps the drawable in a pressed-effect drawable and routes the click to onClick, which
        // dispatches on the view id.
        btn.setImageDrawable(new PressedEffectStateListDrawable(getResources().getDrawable(drawableRes)));
        btn.setOnClickListener(this);
    }

    /**
     * Outside a PlaybackFragment this reports FULL, so both title and details are shown.
     */
    private int getCurrentVideoSizeFormat() {
        if (getParentFragment() instanceof PlaybackFragment)
            return ((PlaybackFragment) getParentFragment()).getVideoSizeFormat();

        return VideoSizeFormat.FULL;
    }

    /**
     * COMPACT keeps only the title, FLOATING hides both title and details, and the three FULL
     * variants show both. Any other value matches no case and leaves visibility unchanged.
     */
    public void onUpdateVideoSizeFormat() {
        switch (getCurrentVideoSizeFormat()) {
            case VideoSizeFormat.COMPACT:
                showTitle(true);
                showDetails(false);
                break;
            case VideoSizeFormat.FLOATING:
                showTitle(false);
                showDetails(false);
                break;
            case VideoSizeFormat.FULL:
            case VideoSizeFormat.FULL_PORTRAIT:
            case VideoSizeFormat.FULL_LANDSCAPE:
                showTitle(true);
                showDetails(true);
                break;
        }
    }

    /**
     * The regular and floating titles are exclusive: show=true makes rlTitle visible and
     * floatingTitleLayout gone, and show=false does the reverse.
     */
    public void showTitle(boolean show) {
        CODESViewUtils.setVisibility(getView(), R.id.rlTitle, show ? View.VISIBLE : View.GONE);
        CODESViewUtils.setVisibility(getView(), R.id.floatingTitleLayout, !show ? View.VISIBLE : View.GONE);
    }

    public void showDetails(boolean show) {
        CODESViewUtils.setVisibility(getView(), R.id.rlAlsoLike, show ? View.VISIBLE : View.GONE);
        CODESViewUtils.setVisibility(getView(), R.id.detailsLayout, show ? View.VISIBLE : View.GONE);
        CODESViewUtils.setVisibility(getView(), R.id.btnHome, show ? View.VISIBLE : View.GONE);

        // The next-image block wraps its content beside the details, and fills the width when the
        // details are hidden.
        if (nextImageLayout != null) {
            nextImageLayout.getLayoutParams().width = show ? ViewGroup.LayoutParams.WRAP_CONTENT
                    : ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

    private void initSuggestedViews(View view) {
        // The variable holds a quarter of the whole display width from system metrics, not the
        // fragment's width. The height divides before multiplying, so 1080 px gives 270 wide and
        // 270/16 = 16, times 9 = 144 high, rather than 151.
        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels / 4;
        int height = screenWidth / 16 * 9;

        suggestedView = new ImageView[4];
        suggestedView[0] = view.findViewById(R.id.imSuggest1);
        suggestedView[1] = view.findViewById(R.id.imSuggest2);
        suggestedView[2] = view.findViewById(R.id.imSuggest3);
        suggestedView[3] = view.findViewById(R.id.imSuggest4);

        initSuggestedView(suggestedView[0], screenWidth, height);
        initSuggestedView(suggestedView[1], screenWidth, height);
        initSuggestedView(suggestedView[2], screenWidth, height);
        initSuggestedView(suggestedView[3], screenWidth, height);
    }

    /**
     * Sets a fixed pixel size on the existing layout params and makes the fragment handle the
     * click.
     */
    private void initSuggestedView(View view, int with, int height) {
        view.getLayoutParams().width = with;
        view.getLayoutParams().height = height;
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids not listed are ignored. Home clears the service only when bound, but finishes the
        // parent either way.
        switch (v.getId()) {
            case R.id.btnHome:
                if (bound) suggestService.clear();
                parentFragment.ifPresent(PlaybackFragment::finish);
                break;
            case R.id.imagePlay:
                if (bound) suggestService.playNextVideoByClick();
                break;
            case R.id.btnRewind:
            case R.id.smallRewind:
                if (bound) suggestService.rewindCurrentVideo();
                break;
            case R.id.imSuggest1:
                goToSuggest(0);
                break;
            case R.id.imSuggest2:
                goToSuggest(1);
                break;
            case R.id.imSuggest3:
                goToSuggest(2);
                break;
            case R.id.imSuggest4:
                goToSuggest(3);
                break;
        }
    }

    /**
     * Silently does nothing when no service connection is active.
     */
    private void goToSuggest(int position) {
        if (bound) {
            suggestService.openSuggestedItem(position);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other parent type leaves parentFragment empty.
        if (getParentFragment() instanceof PlaybackFragment)
            parentFragment = Optional.ofNullable((PlaybackFragment) getParentFragment());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        parentFragment = Optional.empty();
    }

    /**
     * Uses the widescreen thumbnail when it is non-empty, otherwise the regular one, and shows it
     * blurred in blurBackground with a placeholder. It returns early when the view is gone or the
     * video is null.
     */
    private void updateBackground(View view, Video video) {
        if (video == null || view == null) return;

        final String thumbnailUrl = video.getThumbnailUrl();
        final String wideScreenThumbnailUrl = video.getWidescreenThumbnailUrl();
        final String resultThumbnailUrl = TextUtils.isEmpty(wideScreenThumbnailUrl) ? thumbnailUrl : wideScreenThumbnailUrl;

        App.graph().imageManager().displayBlurImageWithPlaceholder(resultThumbnailUrl, view.findViewById(R.id.blurBackground), R.drawable.placeholder);
    }

    /**
     * Always uses the primary regular font, whatever the italic setting.
     */
    protected void setUpTextView(TextView textView) {
        textView.setTypeface(primaryFont.getTypeFace());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, primaryFont.getSize());
        CODESViewUtils.setDefaultShadowLayer(textView);
    }

    protected void setUpTitleView(TextView textView){
        if(italicContentFontsEnabled){
            textView.setTypeface(primaryItalicFont.getTypeFace());
        } else {
            textView.setTypeface(primaryFont.getTypeFace());
        }
        // The size comes from the primary font even when the italic typeface is chosen.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, primaryFont.getSize());
        CODESViewUtils.setDefaultShadowLayer(textView);
    }

    protected void setUpSubtitleView(TextView textView){
        if(italicContentFontsEnabled){
            textView.setTypeface(secondaryItalicFont.getTypeFace());
        } else {
            textView.setTypeface(secondaryFont.getTypeFace());
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, secondaryFont.getSize());
        CODESViewUtils.setDefaultShadowLayer(textView);
    }

    @Override
    public void onStart() {
        // The analytics session opens before super.onStart and closes after super.onStop in
        // onStop.
        AnalyticsManager.onStartSession(getContext());
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Binding again on every resume is balanced by the unbind in onPause.
        bindVideoService();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The listener is detached and unbind() called on the service before the connection itself
        // is released. The flag is reset even without an activity.
        if (getActivity() != null) {
            if (bound) {
                suggestService.setSuggestionListener(null);
                suggestService.unbind();
            }

            // Releases the connection from bindVideoService even when onServiceConnected has not
            // fired yet and bound is still false.
            getActivity().unbindService(connection);
        }

        bound = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsManager.onEndSession(getContext());
    }

    private static Intent getVideoServiceIntent(Context context) {
        return new Intent(context, PlaybackServiceImpl.class);
    }

    public void bindVideoService() {
        // BIND_AUTO_CREATE starts the service if it is not already running. Without an activity,
        // no binding is made.
        if (getActivity() != null)
            getActivity().bindService(getVideoServiceIntent(getActivity()), connection, Context.BIND_AUTO_CREATE);
    }

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder must be a PlayerBinder. The listener is set before bind() and bound is
            // set last, so clicks are ignored until setup completes.
            PlaybackServiceImpl.PlayerBinder playerBinder = (PlaybackServiceImpl.PlayerBinder) service;
            suggestService = playerBinder.getService();
            suggestService.setSuggestionListener(suggestionListener);
            suggestService.bind();
            bound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; the stale suggestService reference stays but is not used
            // while bound is false.
            bound = false;
        }
    };

    private SuggestService.SuggestionListener suggestionListener = new SuggestService.SuggestionListener() {
        @Override
        public void onInitCurrentVideo(Video video) {
            updateBackground(getView(), video);
        }

        @Override
        public void onSuggestedItems(@Nullable CODESContentObject[] suggestedItems) {
            if (suggestedItems != null) displaySuggestedItems(suggestedItems);
        }

        @Override
        public void onNextVideoInfo(Video nextVideo) {
            displayNextVideoInfo(nextVideo);
        }

        @Override
        public void onUpdateCountDownTimer(long leftTime) {
            // Milliseconds are truncated to whole seconds, so 4999 ms shows 4. The large and small
            // labels get the same value.
            int time = (int) (leftTime / 1000);
            tvTime.setText(String.valueOf(time));
            tvSmallTime.setText(String.valueOf(time));
        }

        @Override
        public void onCompleted() {
            // Ends playback through the parent when one is attached; otherwise nothing happens.
            parentFragment.ifPresent(PlaybackFragment::finish);
        }
    };

    private void displaySuggestedItems(@NonNull CODESContentObject[] suggestedItems) {
        final ImageManager imageManager = App.graph().imageManager();

        // Item i goes to suggestedView[i], so the service is expected to send at most four items.
        // Each item uses the widescreen URL when it is non-empty.
        for (int i = 0; i < suggestedItems.length; i++) {
            Timber.d("suggested image: %s", suggestedItems[i].getThumbnailUrl());

            final String thumbnailUrl = suggestedItems[i].getThumbnailUrl();
            final String wideScreenThumbnailUrl = suggestedItems[i].getWidescreenThumbnailUrl();
            final String resultThumbnailUrl = TextUtils.isEmpty(wideScreenThumbnailUrl) ? thumbnailUrl : wideScreenThumbnailUrl;

            imageManager.displayImage(resultThumbnailUrl, suggestedView[i], ImageManager.NO_PLACEHOLDER_RECT_OPTION_IMAGES);
        }
    }

    private void displayNextVideoInfo(Video next) {
        // A null next video leaves the previous image and text in place.
        if (next == null) return;

        Timber.d("next episode image: %s", next.getThumbnailUrl());

        final String thumbnailUrl = next.getThumbnailUrl();
        final String wideScreenThumbnailUrl = next.getWidescreenThumbnailUrl();
        final String resultThumbnailUrl = TextUtils.isEmpty(wideScreenThumbnailUrl) ? thumbnailUrl : wideScreenThumbnailUrl;

        App.graph().imageManager().displayImage(resultThumbnailUrl, nextImageView, ImageManager.NO_PLACEHOLDER_RECT_OPTION_IMAGES);
        tvNameEpisode.setText(next.getName());
        tvDescriptionEpisode.setText(next.getDescription());
    }
}
