/*
 * Draws a level badge: a fixed badge drawable centred in a frame, with a text label centred over
 * it. Every constructor routes to init, which builds both children once. setLevel then tints the
 * image with the level's colour, writes its value into the label and makes the view visible, so
 * the view can start hidden and appear only once a level is known.
 */
package com.prinorix.ui.view.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.entity.row.Level;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.utils.Utils;

public class LevelBadge extends FrameLayout {

	private ImageView imageView;
	/**
	 * Added after imageView, so it is drawn on top of the badge image.
	 */
	private TextView textView;

	public LevelBadge(@NonNull Context context) {
		super(context);
		init(context);
	}

	public LevelBadge(@NonNull Context context,
					  @Nullable AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LevelBadge(@NonNull Context context,
					  @Nullable AttributeSet attrs,
					  int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public LevelBadge(@NonNull Context context,
					  @Nullable AttributeSet attrs,
					  int defStyleAttr,
					  int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	private void init(Context context) {

		imageView = new ImageView(context);
		LayoutParams imageViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		imageView.setImageResource(R.drawable.gamification_level_badge);
		addView(imageView, imageViewParams);

		textView = new TextView(context);
		// Falls back to black when the configuration has no theme.
		int defaultTextColor = ConfigurationManager.getTheme()
				.map(Theme::getTextColor)
				.orElse(Color.BLACK);
		Utils.applyFont(textView, App.graph().fontManager().getSecondaryFont(), defaultTextColor);
		LayoutParams textViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		textView.setIncludeFontPadding(false);
		textView.setGravity(Gravity.CENTER);
		// A negative bottom padding of 5 pixels, together with the removed font padding, moves the
		// centred label slightly lower over the badge.
		textView.setPadding(0, 0, 0, -5);
		addView(textView, textViewParams);
	}

	public void setLevel(@NonNull Level level) {
		setVisibility(VISIBLE);
		imageView.setColorFilter(level.getColorInt());
		textView.setText(level.getValue());
	}
}
