/*
 * Phone variant of the post-video screen, locked to landscape: it styles the next-episode
 * thumbnail container from the theme, sizes four suggestion thumbnails, and wires the rewind, exit
 * and play buttons. processSuggestions fills the thumbnails, stores the list for taps, and then
 * calls the base class to show the next episode and start the countdown. A tap on a thumbnail is
 * matched to its index through onClick and goToSuggest, which routes to that item and closes the
 * screen.
 */
package com.prinorix.ui.video;

import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.manager.thumbnail.ThumbnailFormat;
import com.prinorix.network.content.VideoSuggestionsContent;
import com.prinorix.ui.manager.ImageManager;
import com.prinorix.ui.utils.PressedEffectStateListDrawable;
import com.prinorix.ui.view.custom.RoundRectLayout;

import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

public class VideoSuggestionActivity extends AbstractVideoSuggestionActivity {

	private boolean roundCorners;
	private int contentThumbRadius;
	private boolean contentBorderEnabled;

	private ImageView playImageView;
	private ImageView[] suggestedView;
	/**
	 * Null until suggestions load, so thumbnail taps before then are ignored by goToSuggest.
	 */
	private List<CODESContentObject> newSuggest = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

		roundCorners = theme.map(Theme::isRoundCorners).orElse(false);
		contentThumbRadius = theme.map(Theme::getContentThumbRadius).orElse(0);
		contentBorderEnabled = theme.map(Theme::isContentBorderEnabled).orElse(false);

		initSuggestedViews();

		playImageView = (ImageView) findViewById(R.id.imagePlay);

		RoundRectLayout rrl = (RoundRectLayout) findViewById(R.id.nextImViewContainer);
		rrl.setAspectRatio(ThumbnailFormat.getDefaultAspectRatio());

		if (roundCorners) {
			rrl.setCornerRadius(contentThumbRadius);
		}
		if (contentBorderEnabled) {
			int borderColor = theme.map(Theme::getContentBorderColor).orElse(0);
			int borderThickness = theme.map(Theme::getContentBorderThicknessPx).orElse(0);
			// A border is drawn only when both the theme color and the thickness are nonzero;
			// setBorderPx receives twice the theme thickness.
			if (0 != borderColor && 0 != borderThickness) {
				rrl.setBorderPx(borderColor, borderThickness * 2);
			}
		}

		setUpTextView((TextView) findViewById(R.id.tvTitle));
		ImageView rewindView = (ImageView) this.findViewById(R.id.btnRewind);
		rewindView.setImageDrawable(new PressedEffectStateListDrawable(getResources().getDrawable(R.drawable.rewind_button)));
		rewindView.setOnClickListener(v -> onClickRewindBtn());
		ImageView exitView = (ImageView) this.findViewById(R.id.btnHome);
		exitView.setImageDrawable(new PressedEffectStateListDrawable(getResources().getDrawable(R.drawable.exit_button_left)));
		exitView.setOnClickListener(v-> onBackPressed());
	}

	private void initSuggestedViews() {
		// Each suggestion takes a quarter of the screen width at a 16:9 ratio
		int width = Resources.getSystem().getDisplayMetrics().widthPixels / 4;
		// Integer division runs before the multiply: a 1000 px screen gives width 250, then 250 /
		// 16 = 15, and height 135 rather than 140.
		int height = width / 16 * 9;

		suggestedView = new ImageView[4];
		suggestedView[0] = (ImageView) findViewById(R.id.imSuggest1);
		suggestedView[1] = (ImageView) findViewById(R.id.imSuggest2);
		suggestedView[2] = (ImageView) findViewById(R.id.imSuggest3);
		suggestedView[3] = (ImageView) findViewById(R.id.imSuggest4);

		initSuggestedView(suggestedView[0], width,
				height);
		initSuggestedView(suggestedView[1], width,
				height);
		initSuggestedView(suggestedView[2], width,
				height);
		initSuggestedView(suggestedView[3], width,
				height);
	}

	/**
	 * Edits the view's existing layout params in place and sends clicks to this activity's
	 * onClick.
	 */
	private void initSuggestedView(View suggestedView, int width, int height) {
		suggestedView.getLayoutParams().width = width;
		suggestedView.getLayoutParams().height = height;
		suggestedView.setOnClickListener(this);
	}

	@Override
	protected void processSuggestions(VideoSuggestionsContent videoSuggestionsContent) {
		CODESContentObject[] suggestedContent = videoSuggestionsContent.getSuggestedContent();

		ImageManager imageManager = App.graph().imageManager();

		// Item i is drawn into suggestedView[i], with the widescreen thumbnail preferred when it
		// is non-empty.
		for (int i = 0; i < suggestedContent.length; i++) {
			Timber.d("suggested image: %s", suggestedContent[i].getThumbnailUrl());

			String imageToLoad = suggestedContent[i].getThumbnailUrl();
			if (!TextUtils.isEmpty(suggestedContent[i].getWidescreenThumbnailUrl())) {
				imageToLoad = suggestedContent[i].getWidescreenThumbnailUrl();
			}

			imageManager.displayImage(
					imageToLoad,
					suggestedView[i],
					ImageManager.NO_PLACEHOLDER_RECT_OPTION_IMAGES);
		}
		// Kept in the same order as the views, so a tapped index in onClick maps to the item shown
		// there.
		newSuggest = Arrays.asList(suggestedContent);

		super.processSuggestions(videoSuggestionsContent);

		// Attached only after suggestions arrive; it cancels the countdown and plays manually,
		// which resets auto-play in playVideo.
		playImageView.setOnClickListener(v -> {
			destroyTimer();
			if (nextEpisode != null) {
				playVideo(nextEpisode, true);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Maps each of the four thumbnail ids to its position in newSuggest.
		switch (v.getId()) {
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
	 * When the index has no suggestion because fewer items than views came back, the screen still
	 * cancels the timer and closes, without routing anywhere.
	 */
	private void goToSuggest(int index) {
		if (newSuggest != null) {
			if (index < newSuggest.size()) {
				RoutingManager.addRoute(newSuggest.get(index));
			}
			destroyTimer();
			finish();
		}
	}

	@Override
	protected int getContentLayout() {
		return R.layout.activity_video_suggestion;
	}
}
