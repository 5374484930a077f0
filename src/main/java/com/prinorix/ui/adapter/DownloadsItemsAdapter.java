/*
 * Shows downloaded episodes in a RecyclerView: the adapter holds a list of StoredContent records,
 * and each bind passes one record to EpisodeViewHolder.update. That method fills the title,
 * thumbnail, details text, download progress and a failed-state panel. Each holder reads theme and
 * constants values once when it is created, and sizes the thumbnail from the row height and the
 * current orientation. Clicks on the thumbnail, delete icon and retry button go to the one
 * OnClickListener the adapter was built with, which every holder receives in onCreateViewHolder.
 * setItem, clear and addAllItems do not notify the RecyclerView, so callers trigger any refresh
 * themselves.
 */
package com.prinorix.ui.adapter;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.app.Common;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.Video;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Constants;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.manager.thumbnail.ThumbnailFormat;
import com.prinorix.manager.thumbnail.ThumbnailFormatFactory;
import com.prinorix.storage.DownloadStatus;
import com.prinorix.storage.StoredContent;
import com.prinorix.ui.manager.ImageManager;
import com.prinorix.ui.utils.PressedEffectStateListDrawable;
import com.prinorix.ui.view.custom.ProgressImageView;
import com.prinorix.ui.view.custom.RoundRectLayout;
import com.prinorix.utils.FontManager;
import com.prinorix.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import java8.util.Optional;

import timber.log.Timber;

public class DownloadsItemsAdapter extends RecyclerView.Adapter<DownloadsItemsAdapter.EpisodeViewHolder> {
    /**
     * Backing list; a RecyclerView position is the index into this list.
     */
    private List<StoredContent> dataList = new ArrayList<>();

    private OnClickListener onClickListener;

    public DownloadsItemsAdapter(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    @NonNull
    public EpisodeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each new holder gets the shared listener once here, so a later bind only changes the
        // record its click lambdas capture.
        EpisodeViewHolder viewHolder = new EpisodeViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_download_episode, parent, false));
        viewHolder.setOnClickListener(onClickListener);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull EpisodeViewHolder holder, int position) {
        holder.update(getItem(position));
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Replaces the record at an existing index; an index outside 0..size-1 makes the list throw
     * IndexOutOfBoundsException.
     */
    public void setItem(int position, StoredContent item) {
        dataList.set(position, item);
    }

    public void clear() {
        dataList.clear();
    }

    public void addAllItems(Collection<StoredContent> items) {
        dataList.addAll(items);
    }

    /**
     * Returns null for a position outside the list rather than throwing.
     */
    private StoredContent getItem(int position) {
        return ((position >= 0) && (position < dataList.size())) ? dataList.get(position) :
                null;
    }

    static class EpisodeViewHolder extends RecyclerView.ViewHolder{

        /**
         * Theme and constants are fetched per holder; when either is absent, every field derived
         * from it below falls back to 0, 0f or false.
         */
        Optional<Theme> theme = ConfigurationManager.getTheme();
        Optional<Constants> constants = ConfigurationManager.getConstants();

        protected ImageManager imageManager = App.graph().imageManager();
        private OnClickListener clickListener;

        /**
         * Filled from string resources by initStrings at the end of the constructor and used by
         * getExpiredDateString.
         */
        private String lastDay = "";
        private String minutesLeft = "";

        protected final int edgeMarginPx = theme.map(Theme::getEdgeMarginPx).orElse(0);
        protected final boolean roundCorners = theme.map(Theme::isRoundCorners).orElse(false);
        final int contentThumbRadius= theme.map(Theme::getContentThumbRadius).orElse(0);
        final boolean contentBorderEnabled = theme.map(Theme::isContentBorderEnabled).orElse(false);
        @ColorInt
        protected final int textColor = theme.map(Theme::getTextColor).orElse(0);
        @ColorInt
        final int contentBorderColor = theme.map(Theme::getContentBorderColor).orElse(0);
        final int contentBorderThickness = theme.map(Theme::getContentBorderThicknessPx).orElse(0);
        @ColorInt
        protected final int shadowColor = theme.map(Theme::getShadowColor).orElse(0);
        final float shadowOpacity = theme.map(Theme::getShadowOpacity).orElse((float)0.);
        protected final int shadowRadius = theme.map(Theme::getShadowRadius).orElse(0);
        /**
         * Lifetime of a download in seconds, as getExpiredDateString converts it with
         * TimeUnit.SECONDS.
         */
        final float downloadLife= constants.map(Constants::getDownloadLife).orElse((float)0.);

        private TextView tvTitle;
        private TextView tvDetails;
        private View layoutFailed;
        private View retryButton;

        private View thumbnailLayout;
        protected ProgressImageView image;
        private ImageView ivDelete;
        private ProgressBar progressBar;
        private ImageView play;

        EpisodeViewHolder(View itemView) {
            super(itemView);

            FontManager.Font primaryFont = App.graph().fontManager().getPrimaryFont();
            FontManager.Font secondaryFont = App.graph().fontManager().getSecondaryFont();

            thumbnailLayout = itemView.findViewById(R.id.thumbnailLayout);

            tvTitle = itemView.findViewById(R.id.tv_title);
            tvTitle.setTextColor(textColor);
            tvTitle.setTextSize(primaryFont.getSize());
            tvTitle.setTypeface(primaryFont.getTypeFace());
            ConfigurationManager.setShadowLayer(tvTitle);

            tvDetails = itemView.findViewById(R.id.tv_details);
            tvDetails.setTextColor(textColor);
            tvDetails.setTypeface(secondaryFont.getTypeFace());
            tvDetails.setTextSize(secondaryFont.getSize());
            tvDetails.setAlpha(0.75f);

            layoutFailed = itemView.findViewById(R.id.layout_failed);
            retryButton = itemView.findViewById(R.id.retry_button);

            image = itemView.findViewById(R.id.image);
            Timber.d("__init: %s",image);
            // applyTheme needs thumbnailLayout and the theme fields, both of which are set by this
            // point.
            applyTheme();

            ivDelete = itemView.findViewById(R.id.iv_delete);

            play = itemView.findViewById(R.id.play);
            play.setImageDrawable(new PressedEffectStateListDrawable(itemView.getResources().getDrawable(R.drawable.button_play)));
            progressBar = itemView.findViewById(R.id.progress);
            if (progressBar!=null) {
                // LightingColorFilter multiplies each RGB channel by the first colour and adds the
                // second: the zero RGB multiplier clears the colour and the add term sets every
                // channel to full, so the spinner draws white.
                progressBar.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(0xFF000000, 0x00FFFFFF));
            }
            initStrings(itemView.getContext());
        }

        private void initStrings(Context context) {
            minutesLeft = context.getString(R.string.minutes_left);
            lastDay = context.getString(R.string.last_day);
        }

        /**
         * Binds one record; the order matters because updateProgress, run after the click lambdas
         * are set, replaces or removes the thumbnail click listener depending on progress.
         */
        public void update(final StoredContent prog) {
            final Video ep = prog.getEpisode();
            updateAspectRatio(ep);

            tvTitle.setText(ep.getName());
            imageManager.displayImageWithPlaceholder(prog.getEpisode().getThumbnailUrl(), image, R.drawable.cell_shadow_narrow_transparent);
            image.setOnClickListener(v -> {
                if (clickListener!=null)
                    clickListener.onClickObject(prog.getEpisode());
            });
            ivDelete.setOnClickListener(v -> {
                if (clickListener!=null)
                    clickListener.onDeleteObject(prog.getEpisode());
            });
            retryButton.setOnClickListener(v -> {
                if (clickListener!=null)
                    clickListener.onRetryDownload(prog.getEpisode());
            });
            updateDetails(prog.getBytesTotal(), ep.getDuration(), prog.getTimestampAdded());
            updateProgress(prog);
            checkStatus(prog);
        }

        /**
         * Shows the retry panel only for FAILED; any other status hides it without reserving its
         * space.
         */
        private void checkStatus(StoredContent prog) {
            if (prog.getStatus() == DownloadStatus.FAILED) {
                layoutFailed.setVisibility(View.VISIBLE);
            } else {
                layoutFailed.setVisibility(View.GONE);
            }
        }

        /**
         * Below 100 percent the play and delete icons hide, the spinner shows and thumbnail clicks
         * are disabled; at 100 or more they swap back and a thumbnail click opens the episode. For
         * example 45 gives the downloading state.
         */
        private void updateProgress(StoredContent prog) {
            int percent = prog.getPercentCompleted();
            image.setProgress(percent);
            image.invalidate();
            if (percent<100){
                play.setVisibility(View.GONE);
                ivDelete.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                image.setOnClickListener(null);
            } else {
                play.setVisibility(View.VISIBLE);
                ivDelete.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                image.setOnClickListener(v -> {
                    if (clickListener!=null)
                        clickListener.onClickObject(prog.getEpisode());
                });
            }
        }

        /**
         * Height is the row thumbnail height times 1.5 in landscape or 0.75 in portrait, so a 200
         * px row gives 300 or 150; the width then follows from the episode's own thumbnail aspect
         * ratio, replacing the default set in applyTheme.
         */
        void updateAspectRatio(Video ep) {
            int itemHeight = ThumbnailFormatFactory.create(null).getRowSizePx(false).getHeight();
            ViewGroup.LayoutParams params = thumbnailLayout.getLayoutParams();
            params.height = Common.isLandscapeOrientation() ? (int) (itemHeight * 1.5) : (int) (itemHeight * .75);
            ((RoundRectLayout)thumbnailLayout).setAspectRatio(ep.getThumbnailFormat().getAspectRatio());
        }

        /**
         * Builds new RelativeLayout params with the same scaled height as updateAspectRatio and a
         * margin on top, right and bottom only: the full edge margin in landscape, half of it in
         * portrait. The corner radius doubles in landscape and the border is added only when
         * enabled. The shadow is always set, with its colour's alpha scaled by shadowOpacity.
         */
        void applyTheme() {
            int itemHeight = ThumbnailFormatFactory.create(null).getRowSizePx(false).getHeight();
            int iconSize = Common.isLandscapeOrientation() ? (int) (itemHeight *1.5) : (int) (itemHeight * .75);
            int iconMarginPx = Common.isLandscapeOrientation() ? edgeMarginPx : edgeMarginPx/2;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, iconSize);
            params.setMargins(0, iconMarginPx, iconMarginPx, iconMarginPx);
            thumbnailLayout.setLayoutParams(params);
            ((RoundRectLayout)thumbnailLayout).setAspectRatio(ThumbnailFormat.getDefaultAspectRatio());
            if (roundCorners) {
                int radius = Common.isLandscapeOrientation() ? contentThumbRadius*2 : contentThumbRadius;
                ((RoundRectLayout) thumbnailLayout).setCornerRadius(radius);
            }
            if (contentBorderEnabled) {
                ((RoundRectLayout) thumbnailLayout).setBorderPx(contentBorderColor, contentBorderThickness);
            }
            ((RoundRectLayout) thumbnailLayout).setShadow(Utils.adjustAlpha(shadowColor,shadowOpacity), shadowRadius);
        }

        void setOnClickListener(OnClickListener listener) {
            clickListener = listener;
        }

        /**
         * Builds up to three lines: the duration as "(mm:ss)" when length is non-zero, the
         * formatted file size when positive, and the expiry text when the timestamp is positive; a
         * length of 125 gives "(02:05)".
         */
        void updateDetails(final long downloadSize, final double length, long timestamp) {
            final StringBuilder description = new StringBuilder();

            if (length != 0) {
                // The cast drops fractional seconds.
                String secondsDuration = DateUtils.formatElapsedTime((long) length);
                description.append(String.format("(%s)\n", secondsDuration));
            }
            if (downloadSize > 0) {
                description.append(String.format("%s\n", Formatter.formatFileSize(tvDetails.getContext(), downloadSize)));
            }
            if (timestamp > 0) {

                description.append(getExpiredDateString(timestamp));
            }
            tvDetails.setText(description.toString());
        }

        @NonNull
        private String getExpiredDateString(long timestamp) {
            // Remaining time is the added timestamp plus downloadLife in milliseconds, minus now,
            // so the timestamp is treated as epoch milliseconds.
            long timeLimitInMillis = TimeUnit.SECONDS.toMillis((long) downloadLife);
            long time = timestamp + timeLimitInMillis;
            long currentTime = time - System.currentTimeMillis();
            String expiredDate = "";
            // One day or more left shows the expiry date as MM/dd/yy. Between three hours and a
            // day shows the last-day string. Under three hours shows whole minutes, so 90 minutes
            // 40 seconds gives "90" plus the minutes string. An already expired download returns
            // an empty string and only logs.
            if (currentTime < TimeUnit.DAYS.toMillis(1)) {
                if (currentTime < TimeUnit.HOURS.toMillis(3)) {
                    if (currentTime < 0) {
                        Timber.d("refresh downloads");
                    } else {
                        long minutesLeftInMillis = TimeUnit.MILLISECONDS.toMinutes(currentTime);
                        expiredDate = String.format(Locale.getDefault(),"%d %s", minutesLeftInMillis, minutesLeft);
                    }
                } else {
                    expiredDate = lastDay;
                }
            } else {
                expiredDate = (String) DateFormat.format("MM/dd/yy", time);
            }
            Timber.d("expiredDate: %s",expiredDate);
            return expiredDate;
        }
    }

    /**
     * Receives the episode behind the clicked thumbnail, delete icon or retry button.
     */
    public interface OnClickListener {
        void onClickObject(CODESContentObject object);
        void onDeleteObject(Video video);
        void onRetryDownload(Video video);
    }
}
