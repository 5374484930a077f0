/*
 * Binds a content item into a grid cell with an availability tag and, when theme cell details are
 * enabled, a title, level badge, watch-progress bar and optional completed/failed banner. Three
 * feature flags come from the inherited theme and constants options, defaulting to false when
 * absent. They decide in the constructor whether the gradient is shown and in update which
 * overlays are bound. Each overlay is hidden or reset before its data decides whether to show it,
 * so a recycled cell does not keep the previous item's state.
 */
package com.prinorix.ui.adapter.holder;

import android.graphics.drawable.Drawable;
import android.support.v4.widget.TextViewCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prinorix.R;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.CODESObject;
import com.prinorix.entity.Video;
import com.prinorix.entity.row.Gamification;
import com.prinorix.manager.configuration.Constants;
import com.prinorix.manager.configuration.Row;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.ui.view.custom.LevelBadge;
import com.prinorix.utils.CODESViewUtils;
import com.prinorix.utils.DrawableUtils;
import com.prinorix.utils.Utils;

import java.util.concurrent.TimeUnit;

import java8.util.Optional;

public class VideoCollectionViewHolder extends BaseItemViewHolder
{
    /**
     * Field initializers run after the super constructor, so the base theme and constants options
     * are available here; an absent option yields false.
     */
    private final boolean detailsEnabled = theme.map(Theme::isCollectionCellDetailsEnabled).orElse(false);
    private final boolean gamificationEnabled = constants.map(Constants::isGamificationEnabled).orElse(false);
    private final boolean stateOverlayEnabled = theme.map(Theme::isGamificationStateOverlayEnabled).orElse(false);

    private View gradientView;
    private TextView titleOverlay;
    private TextView availabilityView;
    private LevelBadge levelBadgeView;
    private ImageView stateOverlay;
    private ProgressBar progressBar;

    public VideoCollectionViewHolder(ViewGroup parent, boolean isHomePage) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collection_video, parent, false), isHomePage, HolderType.VIDEO);

        applyTheme();

        gradientView = itemView.findViewById(R.id.gradientView);
        titleOverlay = itemView.findViewById(R.id.titleOverlay);
        availabilityView = itemView.findViewById(R.id.availabilityView);
        levelBadgeView = itemView.findViewById(R.id.levelBadge);
        stateOverlay = itemView.findViewById(R.id.stateOverlayImage);
        progressBar = itemView.findViewById(R.id.progressBar);

        setUpGradient();

        Utils.applyFont(titleOverlay, fontManager.getSecondaryFont(), textColor);
        CODESViewUtils.setMargins(titleOverlay, edgeMarginPx);

        availabilityView.setTypeface(fontManager.getSecondaryItalicFont().getTypeFace());
        // The availability text auto-sizes from 8 sp up to the error font size, in 2 sp steps.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(availabilityView, 8, fontManager.getErrorFont().getSize(), 2, TypedValue.COMPLEX_UNIT_SP);
        CODESViewUtils.setMargins(availabilityView, edgeMarginPx);
        availabilityView.setTextColor(textColor);
        // The tag has a translucent black fill with a 2 dp border in the app color.
        availabilityView.setBackground(DrawableUtils.getDrawableWithBorder(
                itemView.getResources().getColor(R.color.translucent_black),
                Utils.convertDpToPixels(2),
                appColor));

        CODESViewUtils.setMargins(levelBadgeView, edgeMarginPx);

        progressBar.setProgressDrawable(DrawableUtils.generateProgressDrawable(appColor, 0));
    }

    private void setUpGradient()
    {
        // The gradient is set and shown only when details or gamification is enabled; otherwise
        // the view keeps its layout visibility.
        if (detailsEnabled || gamificationEnabled)
        {
            gradientView.setBackground(DrawableUtils.makeCellGradient(gamificationEnabled, detailsEnabled));
            gradientView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void update(int position, CODESContentObject data, Row row) {
        super.update(position, data, row);

        // Availability is bound for every item, independent of the details flag.
        updateAvailabilityView(data);

        if (detailsEnabled)
        {
            updateTitle(data);
            updateLevelBadge(data);
            checkProgress(data);

            if (stateOverlayEnabled)
                updateStateOverlay(data);
        }
    }

    /**
     * A completed item shows a full bar (1 of 1). Otherwise the bar is hidden and is shown again
     * only for VIDEO items, with max = duration and progress = last watched seconds, both cast to
     * int; 150 of 600 fills a quarter. A duration of 0 uses 100 as max, so 30 watched shows 30%.
     */
    private void checkProgress(CODESContentObject data)
    {
        if (isCompleted(data)) //treat completion as complete progress
        {
            updateProgress(1,1);
        }
        else
        {
            progressBar.setVisibility(View.GONE);
            Optional.ofNullable(data)
                    .filter(object -> object.getType() == CODESObject.ObjectType.VIDEO)
                    .map(object -> (Video) data)
                    .ifPresent(video ->
                    {
                        final int duration = (int) video.getDuration();
                        final int progress = (int) video.getLastWatchedSec();

                        updateProgress((duration == 0) ? 100 : duration, progress);
                    });
        }
    }

    /**
     * True only when the progress-lock constant is on and the item has gamification with a state
     * other than "new"; any missing link in the chain gives false.
     */
    private boolean isCompleted(CODESContentObject object)
    {
        return constants.filter(Constants::isContentCompletedProgressLockEnabled)
                .flatMap(c -> object.getGamification())
                .map(Gamification::getState)
                .map(state -> !"new".equals(state))
                .orElse(false);
    }

    private void updateProgress(final int max, final int progress)
    {
        progressBar.setMax(max);
        progressBar.setProgress(progress);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void updateTitle(CODESContentObject data)
    {
        titleOverlay.setText(data.getName());
        titleOverlay.setVisibility(View.VISIBLE);
    }

    /**
     * The badge is hidden first, then shown only when gamification is enabled and the item has a
     * level.
     */
    private void updateLevelBadge(CODESContentObject data)
    {
        levelBadgeView.setVisibility(View.GONE);
        constants.filter(Constants::isGamificationEnabled)
                .flatMap(constants -> data.getGamification())
                .map(Gamification::getLevel)
                .ifPresent(level ->
                {
                    levelBadgeView.setLevel(level);
                    levelBadgeView.setVisibility(View.VISIBLE);
                });
    }

    private void updateAvailabilityView(CODESContentObject data)
    {
        long now = System.currentTimeMillis();
        long startDate = data.getAvailabilityStartDateMillis();
        long endDate = data.getAvailabilityEndDateMillis();

        // Checks run in order, so upcoming wins over expired and expired over new; -1 means no
        // date. A start 3 days ago with no end shows "new", a start 10 days ago hides the tag, and
        // a future start with a past end still shows upcoming.
        if (startDate != -1 && now < startDate)
            availabilityView.setText(R.string.availavility_upcoming);
        else if (endDate != -1 && endDate < now)
            availabilityView.setText(R.string.availability_expired);
        else if (startDate != -1 && now - startDate < TimeUnit.DAYS.toMillis(7))
            availabilityView.setText(R.string.availability_new);
        else
        {
            availabilityView.setVisibility(View.GONE);
            return;
        }

        availabilityView.setVisibility(View.VISIBLE);
    }

    /**
     * The banner is hidden and the title color restored first, so a recycled cell does not keep a
     * dimmed title or an old banner.
     */
    private void updateStateOverlay(final CODESContentObject data)
    {
        stateOverlay.setVisibility(View.GONE);
        titleOverlay.setTextColor(textColor);
        data.getGamification()
            .filter(g -> g.isState("completed") || g.isState("failed"))
            .map(Gamification::getState)
            .ifPresent(this::updateForCompletedState);
    }

    /**
     * The title is dimmed to half alpha, and the banner is looked up by name, such as
     * "gamification_banner_failed"; if no such drawable exists, only the dimming applies.
     */
    private void updateForCompletedState(final String state)
    {
        titleOverlay.setTextColor(Utils.adjustAlpha(textColor, 0.5f));
        Drawable drawable = Utils.getDrawableByName(itemView.getContext(), "gamification_banner_" + state);
        if (drawable != null)
        {
            stateOverlay.setImageDrawable(drawable);
            stateOverlay.setVisibility(View.VISIBLE);
        }
    }
}
