/*
 * Abstract base for detailed cards that show a title and a description under the thumbnail.
 * Subclass constructors call setUpTitle and setUpDescription to find and style those views; update
 * fills only the ones that were set up, and showDetails toggles both on TV. Theme and constants
 * flags are read once per holder and steer the text: a 4K prefix on titles, a season and episode
 * prefix on video descriptions, or in minimal mode a short summary such as live status, duration
 * or child count instead of the description.
 */
package com.prinorix.ui.adapter.holder;

import android.support.annotation.ColorInt;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.app.Common;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.CODESObject;
import com.prinorix.entity.CODESPlaylist;
import com.prinorix.entity.Collection;
import com.prinorix.entity.Show;
import com.prinorix.entity.Video;
import com.prinorix.manager.configuration.Constants;
import com.prinorix.manager.configuration.Row;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.ui.view.custom.RoundRectLayout;
import com.prinorix.utils.FontManager;
import com.prinorix.utils.Size;
import com.prinorix.utils.Utils;

public abstract class DetailsBaseItemViewHolder extends BaseItemViewHolder {
    /**
     * Default fonts; setUpTitle and setUpDescription swap in the italic variants when the theme
     * asks, so the italic flag has no effect unless those setups run.
     */
    private FontManager.Font primaryFont = App.graph().fontManager().getPrimaryFont();
    private FontManager.Font secondaryFont = App.graph().fontManager().getSecondaryFont();

    private final boolean contentDetailsDisableSubtitle = theme.map(Theme::isContentDetailsDisableSubtitle).orElse(false);
    private final boolean italicContentFontsEnabled = theme.map(Theme::isItalicContentFontsEnabled).orElse(false);

    private final boolean showMinimalDetails = theme.map(Theme::isGeneralShowMinimalDetails).orElse(false);
    private final boolean episodeDetailsViewEnabled = constants.map(Constants::isEpisodeDetailsViewEnabled).orElse(false);

    /**
     * Falls back to 0, which as a color int is fully transparent.
     */
    @ColorInt
    private final int homeItemDetailsColor = theme.map(Theme::getHomeItemDetailsColor).orElse(0);
    private final boolean showSeasonEpisodeNum = theme.map(Theme::isShowSeasonEpisodeNum).orElse(false);

    private TextView detailsTitle;
    private TextView detailsDescription;


    /**
     * Detailed holders always tell the base they are not in a grid.
     */
    DetailsBaseItemViewHolder(View itemView, HolderType type) {
        super(itemView, false, type);
    }

    void setUpTitle() {
        if (this.italicContentFontsEnabled) {
            this.primaryFont = App.graph().fontManager().getPrimaryItalicFont();
        }
        this.detailsTitle = this.itemView.findViewById(R.id.detailsTitle);
        Utils.applyFont(this.detailsTitle, this.primaryFont, this.textColor);
        // Only top padding, half the edge margin: 16px of margin gives 8px.
        this.detailsTitle.setPadding(0, edgeMarginPx / 2, 0, 0);
    }

    void setUpDescription() {
        if (this.italicContentFontsEnabled) {
            this.secondaryFont = App.graph().fontManager().getSecondaryItalicFont();
        }
        this.detailsDescription = this.itemView.findViewById(R.id.detailsDescription);
        Utils.applyFont(this.detailsDescription, this.secondaryFont, this.textColor);
        if (this.showMinimalDetails) {
            // we want 3 lines of description for minimal details...
            this.detailsDescription.setLines(3);
        }
        this.detailsDescription.setPadding(0, 0, 0, 0);
    }

    /**
     * Sizes the image container to the non-grid row size and gives it the matching ratio, computed
     * in double so 320 by 180 yields about 1.78 rather than the integer 1. Corners and border
     * follow their theme flags; the shadow is always applied, with its opacity folded into the
     * color's alpha.
     */
    void applyThemeForImageLayout(RoundRectLayout view) {
        Size rowSize = this.format.getRowSizePx(false);
        int width = rowSize.getWidth();
        int height = rowSize.getHeight();
        view.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        view.setAspectRatio(width / (double) height);
        if (this.roundCorners) {
            view.setCornerRadius(contentThumbRadius);
        }
        if (contentBorderEnabled) {
            view.setBorderPx(borderColor, borderThicknessPx);
        }
        view.setShadow(Utils.adjustAlpha(shadowColor, shadowOpacity), shadowRadius);
    }

    @Override
    public void update(int position, CODESContentObject item, Row row) {
        super.update(position, item, row);

        // Null when the subclass never called setUpTitle, in which case the title is skipped.
        if (this.detailsTitle != null) {
            String title = item.getName();

            // Only Video and Show carry the 4K flag here; for example "Pilot" becomes "(4K)
            // Pilot".
            if (item instanceof Video) {
                if (((Video) item).isSupport4K()) {
                    title = "(4K) " + title;
                }
            } else if (item instanceof Show) {
                if (((Show) item).isSupport4K()) {
                    title = "(4K) " + title;
                }
            }

            this.detailsTitle.setText(title);
            // With a null row or an assets section (any case) the title keeps the color set in
            // setUpTitle.
            if (row != null && !"assets".equalsIgnoreCase(row.getSection())) {
                this.detailsTitle.setTextColor(homeItemDetailsColor);
            }
        }

        if (this.detailsDescription != null) {
            String description = item.getDescription();
            // Season 2, episode 5 turns "Recap" into "S2E5 - Recap"; both numbers must be present.
            if (showSeasonEpisodeNum && item instanceof Video) {
                Video video = (Video) item;
                if (video.getSeasonNum() != null && video.getEpisodeNum() != null) {
                    description = "S" + video.getSeasonNum() + "E" + video.getEpisodeNum() + " - " + description;
                }
            }

            // Minimal mode throws away the description, prefix included, and starts from an empty
            // string, so types not matched below and cases failing the checks show nothing.
            if (showMinimalDetails) {
                description = "";
                if (item.getType() == CODESObject.ObjectType.VIDEO) {
                    // Relies on a VIDEO type always being a Video instance; the other branches
                    // assume the same of their types.
                    Video video = (Video) item;
                    if (video.isLive()) {
                        description = "(LIVE)\n";
                    } else if (!episodeDetailsViewEnabled || isInAssets) {
                        description = "(" + Utils.stringForTime((int) video.getDuration()) + ")\n";
                    }
                } else if (item.getType() == CODESObject.ObjectType.SHOW) {
                    if (!episodeDetailsViewEnabled || isInAssets) {
                        Show series = (Show) item;
                        // Count followed by the singular only for exactly 1: 1 gives "1 episode",
                        // while 0 and 3 take the plural string.
                        description = series.getChildren() +
                                " " + (series.getChildren() == 1 ?
                                App.getInstance().getApplicationContext().getString(R.string.episode) :
                                App.getInstance().getApplicationContext().getString(R.string.episodes));
                    }
                } else if (item.getType() == CODESObject.ObjectType.COLLECTION) {
                    if (!episodeDetailsViewEnabled || isInAssets) {
                        Collection collection = (Collection) item;
                        description = collection.getChildren() +
                                " " + (collection.getChildren() == 1 ?
                                App.getInstance().getApplicationContext().getString(R.string.item) :
                                App.getInstance().getApplicationContext().getString(R.string.items));
                    }
                } else if (item.getType() == CODESObject.ObjectType.PLAYLIST) {
                    if (!episodeDetailsViewEnabled || isInAssets) {
                        CODESPlaylist collection = (CODESPlaylist) item;
                        description = collection.getChildren() +
                                " " + (collection.getChildren() == 1 ?
                                App.getInstance().getApplicationContext().getString(R.string.item) :
                                App.getInstance().getApplicationContext().getString(R.string.items));
                    }
                }
            }

            this.detailsDescription.setText(description);
            if (row != null && !"assets".equalsIgnoreCase(row.getSection())) {
                this.detailsDescription.setTextColor(homeItemDetailsColor);
            }
        }

        // Hides the description after it was filled; on TV a later showDetails(true) makes it
        // visible again.
        if (contentDetailsDisableSubtitle && this.detailsDescription != null) {
            this.detailsDescription.setVisibility(View.GONE);
        }
    }

    @Override
    public void showDetails(boolean showDetails) {
        super.showDetails(showDetails);
        // Needs both views; a subclass that set up only one gets no toggling here, only the base
        // behavior.
        if (this.detailsTitle == null || this.detailsDescription == null) {
            return;
        }

        // Off TV the visibility set elsewhere is left alone.
        if (Common.isTV()) {
            if (showDetails) {
                this.detailsTitle.setVisibility(View.VISIBLE);
                this.detailsDescription.setVisibility(View.VISIBLE);
            } else {
                this.detailsTitle.setVisibility(View.GONE);
                this.detailsDescription.setVisibility(View.GONE);
            }
        }
    }
}
