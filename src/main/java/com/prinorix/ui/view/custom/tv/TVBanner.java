/*
 * Sizes and fills a TV banner made of an image holder, a details block with a title and three
 * subtitles, and optional edge gradients, all inflated from a layout. init reads theme values once
 * and falls back to zero, false or null when no theme is configured. It derives every size from
 * the screen height or width. updateObject then fills the texts and the image for a content
 * object, choosing the subtitle lines by the object's type, and getBannerMetaDetails assembles the
 * category, director and actor lines.
 */
package com.prinorix.ui.view.custom.tv;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.prinorix.helpers.json.JSONArray;
import com.prinorix.helpers.json.JSONObject;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.ui.manager.ImageManager;
import com.prinorix.utils.FontManager;
import com.prinorix.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import java8.util.Optional;

public class TVBanner extends RelativeLayout {

	/**
	 * Theme background color string; only a value containing '#' makes init build the edge
	 * gradients.
	 */
	protected String appBackground;
	protected FontManager.Font appBannerFont;
	/**
	 * Banner height from the theme, passed to Utils.percentFromScreenHeight; 0 when there is no
	 * theme.
	 */
	protected float bannerHeight;
	/**
	 * Read once in init; when false, updateObject leaves every view untouched and the background
	 * does not get the extra 10 below.
	 */
	protected boolean bannerEnabled;
	protected int bannerLogoHeight;
	protected int edgeMarginPx;

	protected ImageManager imageManager;

	private View rootView;

	/**
	 * Field initializers run before each constructor body, so the theme is already set when init
	 * reads it.
	 */
	private Optional<Theme> theme = ConfigurationManager.getTheme();

	public TVBanner(Context context) {
		super(context);
		init();
	}

	public TVBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TVBanner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@TargetApi(21)
	public TVBanner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	private void init() {
		imageManager = App.graph().imageManager();
		appBannerFont = App.graph().fontManager().getBannerFont();
		edgeMarginPx = theme.map(Theme::getEdgeMarginPx)
				.orElse(0);

		bannerEnabled = theme.map(Theme::isBannerEnabled)
				.orElse(false);

		bannerLogoHeight = theme.flatMap(Theme::getBannerLogoHeight)
				.orElse(0);

		this.appBackground = theme.map(it -> it.getAppBackground(this.getContext()))
				.orElse(null);

		bannerHeight = theme.map(Theme::getBannerHeight)
				.orElse(0F);

		// Inflates into this layout; every findViewById below depends on this step, and
		// updateObject checks for a non-null rootView.
		rootView = inflate(getContext(), R.layout.codes_tv_banner, this);

		View bannerBackground = rootView.findViewById(R.id.bannerBackground);
		// A local copy, so the extra 10 changes only the background size and not the field.
		// Example: enabled with 50 becomes 60, while 0 or 95 stays as it is.
		float bannerHeight = this.bannerHeight;
		if(bannerEnabled == true && bannerHeight > 0 && bannerHeight <= 90) {
			bannerHeight = bannerHeight + 10F;
		}
		int bannerBackgroundHeight = Utils.percentFromScreenHeight(bannerHeight);
		bannerBackground.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, bannerBackgroundHeight));

		View bannerImageHolder = rootView.findViewById(R.id.bannerImageHolder);

		// calculate video width (by height)
		double aspectRatio = 16d / 9d;
		int videoHeightPixels = bannerBackgroundHeight;
		double videoWidthDouble = videoHeightPixels * aspectRatio;
		int videoWidth = (int)videoWidthDouble;
		// The image holder is 10 percent taller than the background and 16:9 wide. Example: a 600
		// px background gives videoHeight 660 and videoWidth (int)(660*16/9) = 1173.
		int videoHeight = (int)(videoHeightPixels * 1.1d);

		videoWidth = (int)(videoHeight * aspectRatio);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bannerImageHolder.getLayoutParams();
		layoutParams.width = videoWidth;
		layoutParams.height = videoHeight;
		bannerImageHolder.setLayoutParams(layoutParams);

		ImageView bannerLogo = (ImageView)rootView.findViewById(R.id.bannerLogo);
		RelativeLayout.LayoutParams bannerLogoLayoutParams = (RelativeLayout.LayoutParams) bannerLogo.getLayoutParams();
		int bannerLogoHeightPixel = Utils.percentFromScreenHeight(this.bannerLogoHeight);
		// The logo width is a fixed multiple of its height, so the logo keeps one aspect ratio
		// whatever bannerLogoHeight the theme sets.
		int bannerLogoWidthPixels = (int)(bannerLogoHeightPixel * 5.925925925925926d);
		bannerLogoLayoutParams.width = bannerLogoWidthPixels;
		bannerLogoLayoutParams.height = bannerLogoHeightPixel;
		bannerLogo.setLayoutParams(bannerLogoLayoutParams);

		int leftMargin = edgeMarginPx;
		// On TV the left margin is 20dp in pixels, raised to edgeMarginPx when that is larger;
		// elsewhere it is edgeMarginPx.
		if(Common.isTV() == true){
			leftMargin = Utils.convertDpToPixels(20f);
			if(leftMargin < edgeMarginPx)
				leftMargin = edgeMarginPx;
		}

		// set banner details dimensions
		View bannerDetails = rootView.findViewById(R.id.bannerDetails);
		int bannerDetailsHeightPixels = videoHeight;
		int bannerDetailsWidth = Utils.percentFromScreenWidth(100);
		// The details get the full screen width minus the unscaled 16:9 width and both margins.
		// Example: a 1920 px screen, a 600 px background (1066 px of 16:9 width), edge 40 and left
		// 40 give 1920 - 1066 - 40 - 40 = 774.
		bannerDetailsWidth = bannerDetailsWidth - (int)videoWidthDouble - this.edgeMarginPx - leftMargin;

		RelativeLayout.LayoutParams bannerDetailsLayoutParams = (RelativeLayout.LayoutParams) bannerDetails
				.getLayoutParams();
		bannerDetailsLayoutParams.width = bannerDetailsWidth;
		bannerDetailsLayoutParams.height = bannerDetailsHeightPixels;
		bannerDetailsLayoutParams.leftMargin = leftMargin;
		bannerDetailsLayoutParams.rightMargin = 0;
		bannerDetails.setLayoutParams(bannerDetailsLayoutParams);

		TextView bannerTitle = (TextView) rootView.findViewById(R.id.bannerTitle);
		TextView bannerSubtitleA = (TextView) rootView.findViewById(R.id.bannerSubtitleA);
		TextView bannerSubtitleB = (TextView) rootView.findViewById(R.id.bannerSubtitleB);
		TextView bannerSubtitleC = (TextView) rootView.findViewById(R.id.bannerSubtitleC);

		// The subtitles are dimmed against the title; below they take the banner font's color but
		// their own typefaces.
		bannerSubtitleA.setAlpha(0.6f);
		bannerSubtitleB.setAlpha(0.7f);
		bannerSubtitleC.setAlpha(0.6f);

		Utils.applyFont(bannerTitle, appBannerFont);
		Utils.applyFont(bannerSubtitleA, App.graph().fontManager().getSecondaryFont(), appBannerFont.getColor());
		Utils.applyFont(bannerSubtitleB, App.graph().fontManager().getBannerSubFont(), appBannerFont.getColor());
		Utils.applyFont(bannerSubtitleC, App.graph().fontManager().getSecondaryFont(), appBannerFont.getColor());

		// Without a '#' in the background string, the gradient views keep whatever the layout
		// gives them.
		if (appBackground != null && appBackground.contains("#")) {
			String backgroundColor = appBackground;
			// Keeps the first seven characters and appends 'ff' and '00' to form the gradient's
			// start and end colors. Example: '#123456AB' gives '#123456ff' and '#12345600'.
			if(backgroundColor.length() > 7)
				backgroundColor = backgroundColor.substring(0, 7);
			String gradientStartColor = backgroundColor + "ff";
			String gradientEndColor = backgroundColor + "00";

			View bannerGradientLeft = this.findViewById(R.id.bannerGradientLeft);
			GradientDrawable leftTorightGradientDrawable =
					new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] {
							Utils.parseColor(gradientStartColor),
							Utils.parseColor(gradientEndColor) });
			leftTorightGradientDrawable.setCornerRadius(0f);
			bannerGradientLeft.setBackground(leftTorightGradientDrawable);
			RelativeLayout.LayoutParams bannerGradientLeftLayoutParams = (RelativeLayout.LayoutParams) bannerGradientLeft.getLayoutParams();
			// The left gradient spans a quarter of the image holder's width; the bottom gradient
			// below spans a quarter of its height.
			bannerGradientLeftLayoutParams.width = (int)(videoWidth * 0.25);
			bannerGradientLeft.setLayoutParams(bannerGradientLeftLayoutParams);

			View bannerGradientBottom = this.findViewById(R.id.bannerGradientBottom);
			GradientDrawable bottomToTopGradientDrawable =
					new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {
							Utils.parseColor(gradientStartColor),
							Utils.parseColor(gradientEndColor) });
			bottomToTopGradientDrawable.setCornerRadius(0f);
			bannerGradientBottom.setBackground(bottomToTopGradientDrawable);
			RelativeLayout.LayoutParams bannerGradientBottomLayoutParams = (RelativeLayout.LayoutParams) bannerGradientBottom.getLayoutParams();
			bannerGradientBottomLayoutParams.height = (int)(videoHeight * 0.25);
			bannerGradientBottom.setLayoutParams(bannerGradientBottomLayoutParams);
		}
	}

	/**
	 * Shows a content object in the banner. For null it clears the four texts and leaves the image
	 * as it was.
	 */
	public void updateObject(CODESContentObject codesObject) {
		// Skips all work when nothing was inflated or when the theme disables the banner.
		if (rootView == null) return;
		if (bannerEnabled == false) return;

		TextView bannerTitle = (TextView) rootView.findViewById(R.id.bannerTitle);
		TextView bannerSubtitleA = (TextView) rootView.findViewById(R.id.bannerSubtitleA);
		TextView bannerSubtitleB = (TextView) rootView.findViewById(R.id.bannerSubtitleB);
		TextView bannerSubtitleC = (TextView) rootView.findViewById(R.id.bannerSubtitleC);

		if (codesObject != null) {

			// TITLE
			String title = codesObject.getName();
			int fontSize = appBannerFont.getSize();
			// Long titles shrink in steps of 6: under 20 characters keep the size, 20 to 29 lose
			// 6, 30 to 39 lose 12, and 40 or more lose 18. Example: size 30 with a 35-character
			// title gives 18.
			if (title.length() >= 20 && title.length() < 30) fontSize = (fontSize - 6);
			else if(title.length() >= 30 && title.length() < 40) fontSize = (fontSize - 12);
			else if(title.length() >= 40) fontSize = (fontSize - 18);

			bannerTitle.setTextSize(fontSize);
			bannerTitle.setText(title);

			// SUBTITLE A
			title = "";

			// Subtitle A is built by type, with its parts separated by four spaces; a type other
			// than these four leaves it empty.
			if (codesObject.getType() == CODESObject.ObjectType.VIDEO) {
				// Video line: year, origin country, then LIVE or the duration divided by 60 and
				// rounded, then (CC) when there are captions. Example: a duration of 5400 gives
				// '90 min'.
				Video video = (Video)codesObject;

				// year
				if (video.getYear() != null && video.getYear().length() > 0)
					title = video.getYear() + "    ";

				// country
				if(video.getOriginCountry() != null){
					// The countries pass through nameArrayToCommaString with argument 1 and are
					// cut to 30 characters by truncateString.
					ArrayList<HashMap<String, Object>> countries = video.getOriginCountry();
					JSONArray countryArray = new JSONArray(countries);
					if(countryArray.length() > 0)
						title = title + Common.truncateString(Common.nameArrayToCommaString(countryArray, 1), 30) + "    ";
				}

				// add duration or live
				if (video.isLive())
					title = title + " LIVE    ";
				else if (video.getDuration() > 0.0d)
					title = title + Math.round((video.getDuration() / 60.0d)) + " min    ";

				// closed caption indicator
				if (video.getCaptions() != null && video.getCaptions().size() > 0)
					title = title + "(CC)";

			} else if (codesObject.getType() == CODESObject.ObjectType.SHOW) {
				Show show = (Show)codesObject;

				// year
				if (show.getYear() != null && show.getYear().length() > 0)
					title = show.getYear() + "    ";

				// episodes
				Integer numEpisodes = 1;
				// A child count of zero or less still reads as 1 with the singular label;
				// collections and playlists below follow the same rule.
				if (show.getChildren() > 0)
					numEpisodes = show.getChildren();
				title += numEpisodes + " " + ((numEpisodes == 1) ? getResources().getString(R.string.episode) : getResources().getString(R.string.episodes));

			} else if (codesObject.getType() == CODESObject.ObjectType.COLLECTION) {
				Collection bundle = (Collection)codesObject;
				Integer numItems = 1;
				if (bundle.getChildren() > 0)
					numItems = bundle.getChildren();
				title += numItems + " " + ((numItems == 1) ? getResources().getString(R.string.item) : getResources().getString(R.string.items));

			} else if (codesObject.getType() == CODESObject.ObjectType.PLAYLIST) {
				CODESPlaylist playlist = (CODESPlaylist)codesObject;
				int numItems = 1;
				if (playlist.getChildren() > 0)
					numItems = playlist.getChildren();
				title += numItems + " " + ((numItems == 1) ? getResources().getString(R.string.item) : getResources().getString(R.string.items));
			}

			bannerSubtitleA.setText(title);


			// SUBTITLE B
			if (codesObject.getBrief() != null && codesObject.getBrief().length() > 0)
				title = codesObject.getBrief();
			else
				title = codesObject.getDescription();

			// Subtitle B prefers the brief over the description and is capped at 255 characters; a
			// null description is passed through as null.
			if(title != null && title.length() > 255)
				title = title.substring(0, 255);
			bannerSubtitleB.setText(title);

			// SUBTITLE C - META DETAILS
			bannerSubtitleC.setText(getBannerMetaDetails(codesObject, 80));

			// IMAGE
			ImageView bannerImage = (ImageView)rootView.findViewById(R.id.bannerImage);
			// The image falls back from the banner URL to the widescreen thumbnail and then to the
			// plain thumbnail, each time the previous one is null or empty.
			String imageUrl = codesObject.getBannerUrl();
			if(TextUtils.isEmpty(imageUrl))
				imageUrl = codesObject.getWidescreenThumbnailUrl();
			if(TextUtils.isEmpty(imageUrl))
				imageUrl = codesObject.getThumbnailUrl();
			imageManager.displayImage(imageUrl, bannerImage);

		} else {
			bannerTitle.setText("");
			bannerSubtitleA.setText("");
			bannerSubtitleB.setText("");
			bannerSubtitleC.setText("");
		}
	}

	/**
	 * Builds up to three newline-separated lines from the meta map of a video or show: categories,
	 * then labeled directors, then labeled actors. Each line lists names through
	 * nameArrayToCommaString with argument 3, cut to 40 characters. Other types, a null map, and
	 * missing or empty arrays add nothing, so the result can be an empty string.
	 */
	private String getBannerMetaDetails(CODESContentObject codesObject, Integer arrayLimit) {
		String metaDetails = "";
		Map<String, Object> meta = null;

		if (codesObject.getType() == CODESObject.ObjectType.VIDEO) {
			meta = ((Video)codesObject).getMeta();
		} else if (codesObject.getType() == CODESObject.ObjectType.SHOW){
			meta = ((Show)codesObject).getMeta();
		}

		if (meta != null) {
			JSONObject metaObj = new JSONObject(meta);
			if (metaObj.has("categories")) {
				if (metaObj.getJSONArray("categories").length() > 0) {
					metaDetails += Common.truncateString(Common.nameArrayToCommaString(metaObj.getJSONArray("categories"), 3), 40);
				}
			}
			if (metaObj.has("directors")) {
				if (metaObj.getJSONArray("directors").length() > 0) {
					// A newline is added only after an earlier line, so the text never starts with
					// one.
					if(metaDetails.length() > 0)
						metaDetails += "\n";
					// The plural label is used only when more than one director is listed.
					metaDetails += (metaObj.getJSONArray("directors").length() > 1) ? (getResources().getString(R.string.directors) + ": ") : (getResources().getString(R.string.director) + ": ");
					metaDetails += Common.truncateString(Common.nameArrayToCommaString(metaObj.getJSONArray("directors"), 3), 40);
				}
			}
			if (metaObj.has("actors")) {
				if (metaObj.getJSONArray("actors").length() > 0) {
					if(metaDetails.length() > 0)
						metaDetails += "\n";
					metaDetails += (getResources().getString(R.string.starring) + ": ");
					metaDetails += Common.truncateString(Common.nameArrayToCommaString(metaObj.getJSONArray("actors"), 3), 40);
				}
			}
		}

		return metaDetails;
	}

}
