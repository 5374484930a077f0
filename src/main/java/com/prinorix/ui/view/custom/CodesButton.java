/*
 * Text view used as a button. Its background is a state list of two-colour linear gradients built
 * from stored colours and a theme-scaled corner radius. Every colour or radius setter stores its
 * values and rebuilds the whole state list. Text colour is kept separately so it can be dimmed to
 * half alpha when the button is disabled or shadowed. The theme, read once per instance, also sets
 * the button height when it is attached.
 */
package com.prinorix.ui.view.custom;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.ColorInt;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;

import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.manager.configuration.forms.RowInForm;
import com.prinorix.utils.Utils;

import java8.util.Optional;

public class CodesButton extends AppCompatTextView {

    /**
     * Form row linked to this button; this class never reads or writes it.
     */
    public RowInForm row;

    @ColorInt
    private int textColor;

    /**
     * Pixels. Computed as the theme ratio times the caller's ratio, e.g. 8 * 0.5 = 4. It is 0 when
     * no theme is present.
     */
    private float cornerRadius = 0;
    @ColorInt
    private int colorEnabledUp = 0;
    @ColorInt
    private int colorEnabledDown = 0;
    @ColorInt
    private int colorDisabledUp = 0;
    @ColorInt
    private int colorDisabledDown = 0;

    /**
     * When true, the enabled and focused states show the disabled colours and the text is dimmed.
     */
    private boolean shadowed = false;

    private Optional<Theme> theme = ConfigurationManager.getTheme();

    public CodesButton(Context context) {
        super(context);
        init();
    }

    public CodesButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CodesButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setAllCaps(false);
        setGravity(Gravity.CENTER);
        setTextAlignment(TEXT_ALIGNMENT_CENTER);
    }

    @Override
    public void setTextColor(@ColorInt int color) {
        super.setTextColor(color);
        textColor = color;
    }

    @Override
    public void setTextColor(ColorStateList colors) {
        super.setTextColor(colors);
        // Only the default colour is kept, so per-state text colours are lost the next time the
        // enabled state is refreshed.
        textColor = colors.getDefaultColor();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        refreshEnabledState(enabled);
    }

    private void refreshEnabledState(boolean enabled) {
        int color = enabled ? this.textColor : Utils.adjustAlpha(this.textColor, 0.5f);
        // super is used so the stored textColor stays undimmed and can be restored later.
        super.setTextColor(color);
    }

    public void setShadowed(boolean shadowed) {
        this.shadowed = shadowed;
        refreshBackgroundSelector();
        // Shadowing dims the text the same way disabling does, but leaves the view enabled. A
        // later setEnabled call sets the text colour again from the enabled flag alone.
        refreshEnabledState(!shadowed);
    }

    public void setBackgroundGradient(@ColorInt int enabledUp, @ColorInt int enabledDown,
                                      @ColorInt int disabledUp, @ColorInt int disabledDown, float radiusRatio) {
        this.cornerRadius = theme.map(Theme::getElementsCornerRadiusRatio).map(t -> t * radiusRatio).orElse(0f);
        this.colorEnabledUp = enabledUp;
        this.colorEnabledDown = enabledDown;
        this.colorDisabledUp = disabledUp;
        this.colorDisabledDown = disabledDown;
        refreshBackgroundSelector();
    }

    public void setBackgroundEnabledGradient(int enabledUp, int enabledDown) {
        this.colorEnabledUp = enabledUp;
        this.colorEnabledDown = enabledDown;
        refreshBackgroundSelector();
    }

    public void setBackgroundDisabledGradient(int disabledUp, int disabledDown) {
        this.colorDisabledUp = disabledUp;
        this.colorDisabledDown = disabledDown;
        refreshBackgroundSelector();
    }

    public void setCornerRadius(float radiusRaio) {
        this.cornerRadius = theme.map(Theme::getElementsCornerRadiusRatio).map(t -> t * radiusRaio).orElse(0f);
        refreshBackgroundSelector();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        int buttonHeight = theme.map(Theme::getFormRowButtonHeightPx).orElse(0);
        int margin = theme.map(Theme::getEdgeMarginPx).orElse(0);

        // Inset drawable lefts border-sized padding on each size, we need to extend view height with this value
        ViewGroup.LayoutParams params = this.getLayoutParams();
        // Example: button height 120, edge margin 16 and focus border 4 give a height of 108.
        // Theme values default to 0 when no theme is set.
        params.height = buttonHeight - margin + Utils.getFocusBorderThickness();

        setPadding(0, -5, 0, 0);
    }

    private void refreshBackgroundSelector() {
        final Drawable focusUnselected = makeUnfocusedGradientDrawable(colorEnabledUp, colorEnabledDown);
        final Drawable focusUnselectedDisabled = makeUnfocusedGradientDrawable(colorDisabledUp, colorDisabledDown);
        // The disabled focused variant always uses a white stroke.
        final Drawable focusSelectedDisabled = makeFocusedGradientDrawable(colorDisabledUp, colorDisabledDown, Color.WHITE);

        final Drawable focusSelected = makeFocusedGradientDrawable(colorEnabledUp, colorEnabledDown, Utils.parseColor("#fff"));

        StateListDrawable background = new StateListDrawable();
        // A StateListDrawable uses the first state that matches, so focus wins over enabled. The
        // empty state set matches anything left, which covers disabled, unfocused views.
        background.addState(new int[]{android.R.attr.state_focused}, shadowed ? focusSelectedDisabled : focusSelected);
        background.addState(new int[]{android.R.attr.state_enabled}, shadowed ? focusUnselectedDisabled : focusUnselected);
        background.addState(new int[]{}, focusUnselectedDisabled);

        setBackground(background);
    }

    private Drawable makeFocusedGradientDrawable(final int colorUp, final int colorDown, @ColorInt int strokeColor) {
        GradientDrawable drawable = makeGradientDrawable(colorUp, colorDown);
        // The stroke is half the focus border thickness. Unfocused drawables are inset by the same
        // amount, so the fill lines up in both states.
        drawable.setStroke(Utils.getFocusBorderThickness() / 2, strokeColor);
        return drawable;
    }

    private Drawable makeUnfocusedGradientDrawable(final int colorUp, final int colorDown) {
        GradientDrawable backgroundGradientDrawable = makeGradientDrawable(colorUp, colorDown);
        return new InsetDrawable(backgroundGradientDrawable, Utils.getFocusBorderThickness() / 2);
    }

    private GradientDrawable makeGradientDrawable(final int colorUp, final int colorDown) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColors(new int[]{colorUp, colorDown});
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(cornerRadius);
        return gradientDrawable;
    }
}
