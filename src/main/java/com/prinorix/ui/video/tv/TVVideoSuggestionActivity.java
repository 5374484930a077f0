/*
 * Builds the TV screen shown when a video ends: a horizontal row of suggested content, a "next"
 * thumbnail frame and three buttons to continue, return or watch again. onCreate reads theme
 * values from the inherited theme, falling back to zero or false when it is empty, sizes the items
 * from the screen width, then builds the list and styles the views. Suggestions arrive later
 * through processSuggestions, which refills the adapter before passing the content on to the base
 * class. Choosing a suggestion or continuing stops the timer first.
 */
package com.prinorix.ui.video.tv;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.prinorix.R;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.manager.thumbnail.ThumbnailFormat;
import com.prinorix.network.content.VideoSuggestionsContent;
import com.prinorix.ui.adapter.FinishVideoItemsAdapter;
import com.prinorix.ui.utils.DefaultSpaceItemDecoration;
import com.prinorix.ui.video.AbstractVideoSuggestionActivity;
import com.prinorix.ui.view.custom.CodesButton;
import com.prinorix.ui.view.custom.RoundRectLayout;
import com.prinorix.utils.Utils;

import java.util.Arrays;

public class TVVideoSuggestionActivity extends AbstractVideoSuggestionActivity {

    protected int edgeMarginPx;
    private int itemWidth;
    private int itemHeight;

    protected LinearLayoutManager layoutManager;
    protected RecyclerView recyclerView;
    protected FinishVideoItemsAdapter adapter;

    private boolean roundCorners;
    private int contentThumbRadius;
    private boolean contentBorderEnabled;
    @ColorInt
    private int contentBorderColor;
    private int contentBorderThicknessPx;
    @ColorInt
    protected int buttonEnabledUpperGradient;
    @ColorInt
    protected int buttonEnabledLowerGradient;
    @ColorInt
    protected int buttonDisabledUpperGradient;
    @ColorInt
    protected int buttonDisabledLowerGradient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The margin must be read before setUpRecyclerView runs, because the item spacing and the
        // list height both use it.
        edgeMarginPx = theme.map(Theme::getEdgeMarginPx).orElse(0);
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        // A quarter of the physical screen width, minus a margin on each side. For example, 1920
        // px wide with a 16 px margin gives 480 - 32 = 448 px. With a 16:9 ratio the integer
        // height is 448 / 1.777…, truncated to 252 px.
        itemWidth = (width / 4) - edgeMarginPx * 2;
        itemHeight = (int) (itemWidth / ThumbnailFormat.getDefaultAspectRatio());

        roundCorners = theme.map(Theme::isRoundCorners).orElse(false);
        contentThumbRadius = theme.map(Theme::getContentThumbRadius).orElse(0);
        contentBorderEnabled = theme.map(Theme::isContentBorderEnabled).orElse(false);
        contentBorderColor = theme.map(Theme::getContentBorderColor).orElse(0);
        contentBorderThicknessPx = theme.map(Theme::getContentBorderThicknessPx).orElse(0);
        buttonEnabledUpperGradient = theme.map(Theme::getButtonEnabledUpperGradient).orElse(0);
        buttonEnabledLowerGradient = theme.map(Theme::getButtonEnabledLowerGradient).orElse(0);
        buttonDisabledUpperGradient = theme.map(Theme::getButtonDisabledUpperGradient).orElse(0);
        buttonDisabledLowerGradient = theme.map(Theme::getButtonDisabledLowerGradient).orElse(0);

        // Runs after itemHeight and edgeMarginPx are set, since the list height is derived from
        // them.
        setUpRecyclerView();

        setUpButton((CodesButton) findViewById(R.id.btnContinueWatching));
        setUpButton((CodesButton) findViewById(R.id.btnReturnToMenu));
        setUpButton((CodesButton) findViewById(R.id.btnWatchAgain));

        RoundRectLayout nextContainer = findViewById(R.id.nextContainer);
        nextContainer.setAspectRatio(ThumbnailFormat.getDefaultAspectRatio());

        if(roundCorners) nextContainer.setCornerRadius(contentThumbRadius);
        // A border is drawn only when it is enabled and both its colour and thickness are nonzero.
        // The thickness is passed doubled.
        if(contentBorderEnabled && contentBorderColor != 0 && contentBorderThicknessPx != 0)
            nextContainer.setBorderPx(contentBorderColor, contentBorderThicknessPx * 2);

        setUpTextView(findViewById(R.id.tvUpNext));
        TextView tvTitle = findViewById(R.id.tvTitle);
        setUpTextView(tvTitle);

        // Without a current episode the title keeps whatever text the layout gives it.
        if(currentEpisode != null)
            tvTitle.setText(getString(R.string.hope_you_enjoyed) + "\n" + currentEpisode.getName());
    }

    private void setUpRecyclerView() {
        recyclerView = findViewById(R.id.rvSuggested);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DefaultSpaceItemDecoration(edgeMarginPx));
        recyclerView.setHasFixedSize(true);
        recyclerView.setDrawingCacheEnabled(true);
        adapter = new FinishVideoItemsAdapter(this::goToSuggest);
        recyclerView.setAdapter(adapter);

        // Leaves room for one row of items plus the margin above and below, e.g. 252 + 2 * 16 =
        // 284 px.
        int recyclerViewHeight = itemHeight + (2 * edgeMarginPx);
        recyclerView.getLayoutParams().height = recyclerViewHeight;
    }

    @Override
    public void onDestroy() {
        // Detaches the adapter so the list drops its reference before the activity goes away. The
        // null check covers a list that was never set up.
        if(recyclerView != null) recyclerView.setAdapter(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnContinueWatching:
                // When there is no next episode the button does nothing and the timer keeps
                // running. Otherwise the timer is stopped before playback starts.
                if (nextEpisode != null) {
                    destroyTimer();
                    playVideo(nextEpisode, true);
                }
                break;
            case R.id.btnReturnToMenu:
                onBackPressed();
                break;
            case R.id.btnWatchAgain:
                onClickRewindBtn();
                break;
        }
    }

    @Override
    protected void processSuggestions(VideoSuggestionsContent content) {
        CODESContentObject[] suggestedEpisodes = content.getSuggestedContent();
        // Arrays.asList wraps the returned array in a fixed-size list rather than copying it.
        adapter.updateData(Arrays.asList(suggestedEpisodes));
        super.processSuggestions(content);
    }

    /**
     * Queues the chosen content as a route, stops the timer so it cannot fire after the choice,
     * and closes this screen.
     */
    private void goToSuggest(CODESContentObject contentObject) {
        RoutingManager.addRoute(contentObject);
        destroyTimer();
        finish();
    }

    /**
     * Applies the primary font (size in dp), the text colour and the enabled/disabled gradient
     * pair with 40 dp converted to pixels. It also registers this activity as the listener, so
     * taps reach onClick, which switches on the view id.
     */
    private void setUpButton(CodesButton button) {
        button.setTypeface(primaryFont.getTypeFace());
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, primaryFont.getSize());
        button.setTextColor(textColor);
        button.setBackgroundGradient(
                buttonEnabledUpperGradient,
                buttonEnabledLowerGradient,
                buttonDisabledUpperGradient,
                buttonDisabledLowerGradient,
                Utils.convertDpToPixels(40.0F));
        ConfigurationManager.setShadowLayer(button);
        button.setOnClickListener(this);
    }

    @Override
    protected int getContentLayout() {
        // This layout must contain every id that onCreate looks up; the casts and calls there
        // assume each view exists.
        return R.layout.activity_tv_video_suggestion;
    }
}
