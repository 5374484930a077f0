/*
 * A vertical form field made of an edit text with an error label below it, both created in code.
 * Most methods pass straight through to one of these two children. The text background is rebuilt
 * as a rounded, bordered GradientDrawable from stored colour, radius and width fields each time
 * setTextBackground runs, and subclasses can override createTextBackgroundDrawable to change it. A
 * separate parameter value, when set, replaces the typed text in getParameterValue.
 */
package com.prinorix.ui.view.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinorix.app.Common;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.manager.configuration.forms.RowInForm;

import java8.util.Optional;

public class CodesFieldLayout extends LinearLayout {

    private AppCompatEditText editText;
    private AppCompatTextView errorView;

    private String parameterValue;
    public RowInForm row;
    public Integer focusIndex;

    private boolean isEditable = true;

    protected int borderWidth = 0;
    protected int cornerRadius = 0;
    @ColorInt protected int borderColor = Color.TRANSPARENT;
    @ColorInt protected int backgroundColor = Color.LTGRAY;

    /**
     * Padding in pixels from the system display density: 10dp across and 5dp vertically, for
     * example 30 and 15 pixels at density 3.
     */
    private int paddingStartEnd = (int)(Resources.getSystem().getDisplayMetrics().density * 10);
    private int paddingTopBottom = (int)(Resources.getSystem().getDisplayMetrics().density * 5);

    /**
     * Read once at construction; supplies the corner radius ratio used by setTextBackground.
     */
    private Optional<Theme> theme = ConfigurationManager.getTheme();

    public CodesFieldLayout(Context context) {
        super(context);
        init();
    }

    public CodesFieldLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CodesFieldLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public CodesFieldLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);

        editText = new AppCompatEditText(getContext());
        editText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        editText.setHintTextColor(0xFFAAAAAA);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        addView(editText);

        errorView = new AppCompatTextView(getContext());
        errorView.setGravity(Gravity.END);
        // INVISIBLE rather than GONE keeps the label's space reserved, so showing an error does
        // not shift the layout.
        errorView.setVisibility(INVISIBLE);
        errorView.setFocusable(false);
        addView(errorView);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on every attach and zeroes the top and bottom padding, including any set earlier by
        // setMultiTextLine.
        editText.setPadding(paddingStartEnd, 0, paddingStartEnd, 0);
    }

    public void addTextWatcherListener(TextWatcher listener) {
        editText.addTextChangedListener(listener);
    }

    @Override
    public void setOnKeyListener(OnKeyListener l) {
        super.setOnKeyListener(l);
        editText.setOnKeyListener(l);
    }

    public void setTextViewHeight(int height) {
        // Relies on the layout params the LinearLayout assigned when init added the edit text.
        editText.getLayoutParams().height = height;
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // Off TV the field stops taking focus, so a tap reaches the listener instead of starting
        // text entry. Setting the listener makes the edit text clickable again. On TV focus is
        // kept so D-pad navigation can still reach the field.
        if (!Common.isTV()) {
            editText.setFocusable(false);
            editText.setClickable(false);
        }

        editText.setOnClickListener(l);
    }

    @Override
    public void setOnFocusChangeListener(@Nullable OnFocusChangeListener l) {
        editText.setOnFocusChangeListener(l);
    }

    /**
     * A count of 0 or less keeps a single line. A count of 3 gives three top-aligned lines with
     * vertical padding added.
     */
    public void setMultiTextLine(int strings) {
        editText.setSingleLine(strings <= 0);
        editText.setLines(Math.max(strings, 1));

        if (strings > 0) {
            editText.setGravity(Gravity.START | Gravity.TOP);
            editText.setPadding(paddingStartEnd, paddingTopBottom, paddingStartEnd, paddingTopBottom);
        }
    }

    public void setTextColor(@ColorInt int color) {
        editText.setTextColor(color);
    }

    public void setTextSize(float size) {
        // Size is read in dp, not sp, so it does not follow the user's font scale setting.
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    public void setTextTypeface(Typeface typeface) {
        editText.setTypeface(typeface);
    }

    public void setInputType(int type) {
        editText.setInputType(type);

        // Password variations also get a transformation method that masks the typed characters.
        if (isPasswordInputType(type)) {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    public void requestEditTextFocus() {
        editText.requestFocus();
    }

    public final EditText getEditText() {
        return editText;
    }

    public void setImeOptions(int options) {
        editText.setImeOptions(options);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        editText.setOnEditorActionListener(listener);
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setErrorColor(@ColorInt int color) {
        errorView.setTextColor(color);
    }

    public void setErrorTextSize(float size) {
        errorView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    public void setErrorTypeFace(Typeface typeface) {
        errorView.setTypeface(typeface);
    }

    public void showError(boolean visible) {
        errorView.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public void setHint(String text) {
        editText.setHint(text);
    }

    public void setHint(@StringRes int text) {
        editText.setHint(text);
    }

    public void setError(String text) {
        errorView.setText(text);
    }

    public void setError(@StringRes int text) {
        errorView.setText(text);
    }

    public void setTextBackground(@ColorInt int backgroundColor,
                                  @ColorInt int borderColor,
                                      int cornerRadius, int borderWidth) {
        this.backgroundColor = backgroundColor;
        this.borderColor = borderColor;
        // The radius is scaled by the theme ratio: ratio 0.5 and radius 20 give 10. Without a
        // theme the radius is 0.
        this.cornerRadius = theme.map(Theme::getElementsCornerRadiusRatio)
                .map(ratio -> (int)(ratio * cornerRadius))
                .orElse(0);
        this.borderWidth = borderWidth;
        refreshTextBackground();
    }

    protected void refreshTextBackground() {
        editText.setBackground(createTextBackgroundDrawable());
    }

    protected Drawable createTextBackgroundDrawable() {
        return createGradientDrawable(backgroundColor, cornerRadius,
                borderWidth, borderColor);
    }

    /**
     * Static so subclasses can build matching drawables from their own values without depending on
     * instance state.
     */
    protected static GradientDrawable createGradientDrawable(int background, float cornerRadius, int borderWidth, int borderColor) {
        final GradientDrawable gradient = new GradientDrawable();
        gradient.setColor(background);
        gradient.setShape(GradientDrawable.RECTANGLE);
        gradient.setCornerRadius(cornerRadius);
        gradient.setStroke(borderWidth, borderColor);
        return gradient;
    }

    public boolean isTextEmpty() {
        return editText.getText().length() <= 0;
    }

    public boolean isEditable() {
        return isEditable;
    }

    public void setEditable(boolean editable) {
        isEditable = editable;
    }

    public String getParameterValue() {
        // An explicitly set value wins over the typed text; setting null restores the text
        // fallback.
        return parameterValue == null ? getText() : parameterValue;
    }

    public void setParameterValue(String defaultValue) {
        this.parameterValue = defaultValue;
    }

    private static boolean isPasswordInputType(int inputType) {
        // Only class and variation bits are kept, so flags do not affect the check. Text class
        // with the password variation plus a no-suggestions flag still counts as a password.
        final int variation = inputType & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION);
        return variation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                || variation ==
                (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD)
                || variation == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    }
}
