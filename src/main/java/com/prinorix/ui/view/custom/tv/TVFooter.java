/*
 * Footer bar for TV screens with a start text, an end text, a long-press indicator and a divider,
 * all styled from the theme. init inflates the layout and reads colors and sizes, each 0 when
 * there is no theme. It then sets fonts and shadows on the two texts and sizes the divider. The
 * footer's own height is applied only in onAttachedToWindow, and callers change the texts through
 * the update methods.
 */
package com.prinorix.ui.view.custom.tv;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.utils.FontManager;
import com.prinorix.utils.Utils;

import java8.util.Optional;

public class TVFooter extends RelativeLayout {

	@ColorInt
	private int textColor;

	@ColorInt
	private int tvHeaderDividerColor;

	@ColorInt
	private int tvFooterColor;

	private int dividerHeightPx;

	private int tvFooterHeightPx;

	private TextView tvStart;
	private TextView tvEnd;
	private View longPressView;

	/**
	 * These field initializers run before the constructor calls init, so the theme and both fonts
	 * are set when init uses them.
	 */
	private Optional<Theme> theme = ConfigurationManager.getTheme();
	private FontManager.Font font = App.graph().fontManager().getPrimaryFont();
	private FontManager.Font rightFont = App.graph().fontManager().getSecondaryFont();


	public TVFooter(Context context) {
		super(context);
		init();
	}

	public TVFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TVFooter(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	@TargetApi(21)
	public TVFooter(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	private void init(){
		inflate(getContext(), R.layout.codes_tv_footer, this);
		textColor = theme.map(Theme::getTextColor).orElse(0);
		tvHeaderDividerColor = theme.map(Theme::getTvHeaderDividerColor).orElse(0);
		tvFooterColor = theme.map(Theme::getTvFooterColor).orElse(0);
		tvFooterHeightPx = theme.map(Theme::getTvFooterHeightPx).orElse(0);
		dividerHeightPx = theme.map(Theme::getDividerHeightPx).orElse(0);

		setBackgroundColor(tvFooterColor);

		tvStart = (TextView) findViewById(R.id.startText);
		Utils.applyFont(tvStart, font, textColor);
		ConfigurationManager.setShadowLayer(tvStart);

		tvEnd = (TextView) findViewById(R.id.endText);
		Utils.applyFont(tvEnd, rightFont, textColor);
		ConfigurationManager.setShadowLayer(tvEnd);

		longPressView = findViewById(R.id.long_press_indicator);

		setUpDivider(findViewById(R.id.divider));
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// The layout params come from the parent, so the height is set only once the footer is
		// attached; the params object is changed in place.
		ViewGroup.LayoutParams layoutParams = getLayoutParams();
		layoutParams.height = tvFooterHeightPx;
	}

	private void setUpDivider(View view) {
		// Changes the divider's existing params in place to the theme's divider height, and colors
		// it with the divider color.
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		layoutParams.height = dividerHeightPx;
		view.setBackgroundColor(tvHeaderDividerColor);
	}

	public void updateStartText(String text) {
		tvStart.setText(text);
	}

	/**
	 * A hidden indicator uses GONE, so it takes no space.
	 */
	public void updateEndText(String text, boolean showLongPressIndicator) {
		tvEnd.setText(text);
		longPressView.setVisibility(showLongPressIndicator ? View.VISIBLE : View.GONE);
	}

	public void updateTexts(String startText, String endText, boolean showLongPressIndicator) {
		tvStart.setText(startText);
		updateEndText(endText, showLongPressIndicator);
	}

	/**
	 * Same as the three-argument form, with the long-press indicator hidden.
	 */
	public void updateTexts(String startText, String endText) {
		tvStart.setText(startText);
		updateEndText(endText, false);
	}
}
