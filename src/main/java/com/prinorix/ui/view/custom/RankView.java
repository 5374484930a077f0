/*
 * Shows a rank label centred over an optional rank image in a frame. init adds the image and then
 * the text, so the text draws on top. setRank either fills in the text and shows the view, or
 * hides it entirely when no rank is given.
 */
package com.prinorix.ui.view.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinorix.app.App;
import com.prinorix.utils.FontManager;
import com.prinorix.utils.Utils;

public class RankView extends FrameLayout {

	private ImageView imageView;
	private TextView textView;

	public RankView(@NonNull Context context) {
		super(context);
		init(context);
	}

	public RankView(@NonNull Context context,
					@Nullable AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RankView(@NonNull Context context,
					@Nullable AttributeSet attrs,
					int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public RankView(@NonNull Context context,
					@Nullable AttributeSet attrs,
					int defStyleAttr,
					int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	private void init(Context context) {

		imageView = new ImageView(context);
		LayoutParams imageViewParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT,
				Gravity.CENTER);
		// The drawable is looked up by name at run time; a result of zero or less leaves the image
		// view empty, though it is still added.
		int rankImageResId = Utils.getDrawableResId(context, "gamification_rank");
		if (rankImageResId > 0) {
			imageView.setImageResource(rankImageResId);
		}
		addView(imageView, imageViewParams);

		textView = new TextView(context);
		FontManager fontManager = App.graph().fontManager();
		// Uses the primary typeface but the secondary font's size.
		Utils.applyFontWithSize(textView, fontManager.getPrimaryFont(), fontManager.getSecondaryFont().getSize());
		LayoutParams textViewParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT,
				Gravity.CENTER);
		textView.setIncludeFontPadding(false);
		textView.setGravity(Gravity.CENTER);
		// Negative bottom padding with no font padding moves the centred text slightly lower
		// within the frame.
		textView.setPadding(0, 0, 0, -5);
		addView(textView, textViewParams);
	}

	public void setRank(@Nullable String level) {
		// TextUtils.isEmpty is true for both null and an empty string, so either one hides the
		// view with GONE and frees its layout space.
		if (!TextUtils.isEmpty(level)) {
			setVisibility(VISIBLE);
			textView.setText(level);
		} else {
			setVisibility(GONE);
		}
	}
}
