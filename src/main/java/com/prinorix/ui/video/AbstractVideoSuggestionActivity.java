/*
 * Shows the screen that follows a finished video: it reads the episode and stream settings from
 * the launching intent, asks the API client for suggestions, and once they arrive shows the next
 * episode and runs a ten-second countdown. The two static starters pick the TV or phone subclass
 * and pack the extras that onCreate reads back. onCreate sets up fonts and views and fires the
 * request. Its callback, onSuggestionsLoaded, hands the data to processSuggestions, which
 * subclasses extend and which starts the timer. When the countdown ends, the next episode is
 * routed through playVideo if VideoServiceLiveData allows auto-play; otherwise the screen closes.
 */
package com.prinorix.ui.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.ColorInt;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.app.Common;
import com.prinorix.entity.Video;
import com.prinorix.livedata.UserInfoLiveData;
import com.prinorix.livedata.VideoServiceLiveData;
import com.prinorix.manager.AnalyticsManager;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.network.ResponseContainer;
import com.prinorix.network.content.VideoSuggestionsContent;
import com.prinorix.network.exception.DataRequestException;
import com.prinorix.ui.manager.ImageManager;
import com.prinorix.ui.video.tv.TVVideoSuggestionActivity;
import com.prinorix.utils.CODESViewUtils;
import com.prinorix.utils.FontManager;

import java8.util.Optional;

import timber.log.Timber;

public abstract class AbstractVideoSuggestionActivity extends Activity
		implements View.OnClickListener {

	/**
	 * Extra keys shared by both starters and onCreate; "duration" and "last_watched" are written
	 * as literals in the same three places, so all of them must stay in step.
	 */
	private static final String PARAM_EPISODE = "param_episode";
	private static final String PARAM_DELIVERY_FORMAT = "delivery_format";
	private static final String PARAM_VIDEO_ENCODING = "video_encoding";
	private static final String PARAM_PARENT_ID = "param_parent_id";

	/**
	 * Countdown length in milliseconds; startTimer ticks once per second over it.
	 */
	private static final int TIME_SCREEN = 10000;
	/**
	 * Null whenever no countdown is running, which lets destroyTimer be called repeatedly without
	 * effect.
	 */
	private TimeCounter mCountDownTimer = null;
	protected Optional<Theme> theme;
	protected @ColorInt int textColor;
	protected FontManager.Font primaryFont;
	protected FontManager.Font secondaryFont;
	protected FontManager.Font primaryItalicFont;
	protected FontManager.Font secondaryItalicFont;

	protected boolean italicContentFontsEnabled;
	protected Video currentEpisode;
	/**
	 * Set only in processSuggestions; it stays null if suggestions fail or carry no next episode,
	 * and then an ended countdown with auto-play allowed does nothing.
	 */
	protected Video nextEpisode = null;
	protected String deliveryFormat;
	protected String videoEncoding;

	private ImageView nextImageView;

	private TextView tvNameEpisode;
	private TextView tvDescriptionEpisode;
	private TextView tvTime;

	/**
	 * The theme is read at construction so that it is ready for onCreate here and in subclasses;
	 * each lookup falls back to a default through Optional.
	 */
	public AbstractVideoSuggestionActivity() {
		theme = ConfigurationManager.getTheme();
	}

	/**
	 * Common.isTV() chooses the concrete screen; duration and lastWatched travel as strings and
	 * are later passed to Integer.parseInt.
	 */
	public static void startActivity(Activity activity, Video episode,
			String deliveryFormat, String videoEncoding, String duration, String lastWatched, String parentId) {
		Intent intent = new Intent(activity, Common.isTV() ?
				TVVideoSuggestionActivity.class : VideoSuggestionActivity.class);
		intent.putExtra(PARAM_EPISODE, episode);
		intent.putExtra(PARAM_DELIVERY_FORMAT, deliveryFormat);
		intent.putExtra(PARAM_VIDEO_ENCODING, videoEncoding);
		intent.putExtra("duration", duration);
		intent.putExtra("last_watched", lastWatched);
		intent.putExtra(PARAM_PARENT_ID, parentId);
		activity.startActivity(intent);
	}

	/**
	 * Same extras as startActivity, but the last argument is used as the request code for
	 * startActivityForResult.
	 */
	public static void startActivityForResult(Activity activity, Video episode,
			String deliveryFormat, String videoEncoding, String duration, String lastWatched, String parentId, int resultCode) {
		Intent intent = new Intent(activity, Common.isTV() ?
				TVVideoSuggestionActivity.class : VideoSuggestionActivity.class);
		intent.putExtra(PARAM_EPISODE, episode);
		intent.putExtra(PARAM_DELIVERY_FORMAT, deliveryFormat);
		intent.putExtra(PARAM_VIDEO_ENCODING, videoEncoding);
		intent.putExtra("duration", duration);
		intent.putExtra("last_watched", lastWatched);
		intent.putExtra(PARAM_PARENT_ID, parentId);
		activity.startActivityForResult(intent, resultCode);
	}

	@LayoutRes
	protected abstract int getContentLayout();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(getContentLayout());

		this.textColor = theme.map(Theme::getTextColor).orElse(0);
		this.italicContentFontsEnabled = theme.map(Theme::isItalicContentFontsEnabled).orElse(false);

		primaryFont = App.graph().fontManager().getPrimaryFont();
		secondaryFont = App.graph().fontManager().getSecondaryFont();
		primaryItalicFont = App.graph().fontManager().getPrimaryItalicFont();
		secondaryItalicFont = App.graph().fontManager().getSecondaryItalicFont();

		Bundle bundle = getIntent().getExtras();
		currentEpisode = (Video) getIntent().getSerializableExtra(PARAM_EPISODE);
		deliveryFormat = getIntent().getStringExtra(PARAM_DELIVERY_FORMAT);
		videoEncoding = getIntent().getStringExtra(PARAM_VIDEO_ENCODING);

		// These "0" defaults apply only when the intent has no extras bundle; otherwise both
		// values are taken straight from the bundle.
		String duration = "0";
		String lastWatched = "0";
		if (bundle != null) {
			duration = bundle.getString("duration");
			lastWatched = bundle.getString("last_watched");
		}

		if (currentEpisode != null) {
			// Passes the episode duration, truncated to int, to the auto-play tracker that
			// TimeCounter.onFinish queries with shouldAutoPlayVideo and that playVideo resets on a
			// manual play.
			VideoServiceLiveData.instance().incrementAutoPlays((int)currentEpisode.getDuration());

			if (App.graph() != null && App.graph().apiClient() != null) {
				if (currentEpisode != null) {
					// The response arrives asynchronously in onSuggestionsLoaded, which is the
					// only path that starts the countdown.
					App.graph().apiClient().getSuggestionsForVideo(
							currentEpisode, deliveryFormat, videoEncoding, Integer.parseInt(lastWatched),
							this::onSuggestionsLoaded);
				}

			}
		}
		// Logged even when no episode was passed.
		AnalyticsManager.logVideoFinished(Integer.parseInt(lastWatched), Integer.parseInt(duration));

		if (currentEpisode != null) {
			String thumbnailImage = currentEpisode.getThumbnailUrl();
			// A non-empty widescreen thumbnail wins over the regular one; processSuggestions uses
			// the same rule for the next episode.
			if (!TextUtils.isEmpty(currentEpisode.getWidescreenThumbnailUrl())) {
				thumbnailImage = currentEpisode.getWidescreenThumbnailUrl();
			}

			App.graph().imageManager().displayBlurImageWithPlaceholder(thumbnailImage,
					(ImageView) findViewById(R.id.blurBackground), R.drawable.empty);
		}

		// Header text uses the primary font and the theme text color, which is 0 when no theme is
		// set.
		TextView tvAlsoLike = (TextView) findViewById(R.id.tvAlsoBar);
		AbstractVideoSuggestionActivity.this.setUpTextView((TextView) findViewById(R.id.tvAlsoBar));
		tvAlsoLike.setTextColor(textColor);

		nextImageView = (ImageView) findViewById(R.id.imageView1);

		tvNameEpisode = (TextView) findViewById(R.id.tvNameEpisode);
		setUpTitleView(tvNameEpisode);

		tvDescriptionEpisode = (TextView) findViewById(R.id.tvDescriptionEpisode);
		setUpSubtitleView(tvDescriptionEpisode);

		tvTime = (TextView) findViewById(R.id.txtTime);
		AbstractVideoSuggestionActivity.this.setUpTextView(tvTime);
	}

	protected void setUpTextView(TextView textView) {
		textView.setTypeface(primaryFont.getTypeFace());
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, primaryFont.getSize());
		CODESViewUtils.setDefaultShadowLayer(textView);
	}

	/**
	 * Titles switch to the italic primary face when the theme enables italic content fonts, but
	 * keep the primary size either way.
	 */
	protected void setUpTitleView(TextView textView) {
		if(italicContentFontsEnabled) {
			textView.setTypeface(primaryItalicFont.getTypeFace());
		} else {
			textView.setTypeface(primaryFont.getTypeFace());
		}
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, primaryFont.getSize());
		CODESViewUtils.setDefaultShadowLayer(textView);
	}

	protected void setUpSubtitleView(TextView textView) {
		if(italicContentFontsEnabled) {
			textView.setTypeface(secondaryItalicFont.getTypeFace());
		} else {
			textView.setTypeface(secondaryFont.getTypeFace());
		}
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, secondaryFont.getSize());
		CODESViewUtils.setDefaultShadowLayer(textView);
	}

	/**
	 * Routes back to the episode that just ended and cancels the countdown before finishing, so
	 * that onFinish cannot route or finish a second time.
	 */
	protected final void onClickRewindBtn() {
		Timber.d("onClickRewind");

		RoutingManager.addRoute(currentEpisode);

		destroyTimer();
		finish();
	}

	/**
	 * Called from processSuggestions once suggestions have loaded; each tick updates tvTime.
	 */
	protected final void startTimer() {
		Timber.d("start timer");
		mCountDownTimer = new TimeCounter(TIME_SCREEN, 1000);
		mCountDownTimer.start();
	}

	protected final void destroyTimer() {
		Timber.d("destroy Timer");
		if (null != mCountDownTimer) {
			mCountDownTimer.cancel();
			mCountDownTimer = null;
		}
	}

	@Override
	protected void onStart() {
		AnalyticsManager.onStartSession(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		AnalyticsManager.onEndSession(this);
	}

	/**
	 * If getData throws, the error is only logged, so no views are filled and no countdown starts;
	 * the screen then stays until the user leaves it.
	 */
	private void onSuggestionsLoaded(ResponseContainer<VideoSuggestionsContent> _suggestionsContent) {
		try {
			VideoSuggestionsContent videoSuggestionsContent = _suggestionsContent.getData();
			processSuggestions(videoSuggestionsContent);
		} catch (DataRequestException _e) {
			Timber.e(_e);
		}
	}

	/**
	 * Subclasses call this after their own work; a null next episode leaves the next-episode views
	 * as laid out, but the countdown still starts.
	 */
	protected void processSuggestions(VideoSuggestionsContent videoSuggestionsContent) {
		nextEpisode = videoSuggestionsContent.getNextEpisode();

		if (nextEpisode != null) {
			Timber.d("next episode image: %s", nextEpisode.getThumbnailUrl());

			String thumbnailImage = nextEpisode.getThumbnailUrl();
			if (!TextUtils.isEmpty(nextEpisode.getWidescreenThumbnailUrl())) {
				thumbnailImage = nextEpisode.getWidescreenThumbnailUrl();
			}

			App.graph().imageManager().displayImage(
					thumbnailImage,
					nextImageView,
					ImageManager.NO_PLACEHOLDER_RECT_OPTION_IMAGES);

			tvNameEpisode.setText(nextEpisode.getName());
			tvDescriptionEpisode.setText(nextEpisode.getDescription());
		}

		startTimer();
	}

	/**
	 * A manual play resets the auto-play tracker and routes even premium videos, while an
	 * automatic play of premium content for a non-premium user just closes the screen; a null
	 * video does nothing and keeps the screen open.
	 */
	public void playVideo(Video video, boolean manuelPlay) {
		if (null == video) {
			return;
		}
		if (manuelPlay) {
			VideoServiceLiveData.instance().resetAutoPlays();
		} else if (video.isPremium() && !UserInfoLiveData.isPremiumUser()) {
			finish();
			return;
		}
		video.setIsPostVideoRedirect(true);
		RoutingManager.addRoute(video);
		finish();
	}

	@Override
	public void onBackPressed() {
		destroyTimer();
		super.onBackPressed();
	}

	/**
	 * Inner class so that the callbacks can reach tvTime, nextEpisode and the activity's playVideo
	 * and finish.
	 */
	private class TimeCounter extends CountDownTimer {

		TimeCounter(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Clears mCountDownTimer so that a later destroyTimer call does nothing.
			destroyTimer();
			tvTime.setText("0");
			if (VideoServiceLiveData.instance().shouldAutoPlayVideo()) {
				if (nextEpisode != null) {
					playVideo(nextEpisode, false);
				}
			} else {
				VideoServiceLiveData.instance().resetAutoPlays();
				finish();
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Whole seconds left, truncated: 7400 ms shows 7.
			int secondsLeft = (int) (millisUntilFinished / 1000);
			tvTime.setText(String.valueOf(secondsLeft));
		}
	}
}
