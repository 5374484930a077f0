/*
 * Shows a full-screen dialog without a title bar that tells the user about a forgotten password,
 * and closes it with a single OK button. The theme is fetched when the fragment object is
 * constructed. onCreate copies the theme's text and button gradient colours into fields, and
 * onViewCreated applies them, together with the app fonts, to the inflated views. onResume then
 * moves focus to the OK button. This lifecycle order matters: the colour fields must be set before
 * onViewCreated runs, and the button must be looked up before onResume runs.
 */
package com.prinorix.ui.dialog;

import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.ui.view.custom.CodesButton;
import com.prinorix.utils.FontManager;
import com.prinorix.utils.Utils;

import java8.util.Optional;

public class ForgotPasswordDialog extends DialogFragment
{
    /** Ok button */
    private CodesButton okButton;
    private TextView linkText;
    private TextView titleText;
    @ColorInt
    protected int textColor;
    @ColorInt
    protected int buttonEnabledUpperGradient;
    @ColorInt
    protected int buttonEnabledLowerGradient;
    @ColorInt
    protected int buttonDisabledUpperGradient;
    @ColorInt
    protected int buttonDisabledLowerGradient;
    /**
     * Read once per instance, at construction; when no theme is configured the Optional is empty
     * and every colour set in onCreate falls back to 0.
     */
    Optional<Theme> theme = ConfigurationManager.getTheme();

    public static ForgotPasswordDialog newInstance()
    {
        return new ForgotPasswordDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A colour int of 0 is fully transparent, so with no theme the text and the gradients draw
        // transparent.
        this.textColor = this.theme.map(Theme::getTextColor).orElse(0);
        this.buttonEnabledUpperGradient = this.theme.map(Theme::getButtonEnabledUpperGradient).orElse(0);
        this.buttonEnabledLowerGradient = this.theme.map(Theme::getButtonEnabledLowerGradient).orElse(0);
        this.buttonDisabledUpperGradient = this.theme.map(Theme::getButtonDisabledUpperGradient).orElse(0);
        this.buttonDisabledLowerGradient = this.theme.map(Theme::getButtonDisabledLowerGradient).orElse(0);
        // The fullscreen black style without a title bar makes the dialog fill the screen instead
        // of floating as a window.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.dialog_forgot_password, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The casts assume the layout's views have these types; a mismatch throws
        // ClassCastException here.
        this.okButton = (CodesButton) view.findViewById(R.id.btn_ok);
        this.linkText = (TextView) view.findViewById(R.id.link_text);
        this.titleText = (TextView) view.findViewById(R.id.title_text);

        Utils.applyFont(linkText, App.graph().fontManager().getPrimaryFont());
        Utils.applyFont(titleText, App.graph().fontManager().getPrimaryFont());

        // Dismissing is the only action; nothing is reported back to the host.
        this.okButton.setOnClickListener(v -> this.dismiss());

        final FontManager.Font font = App.graph().fontManager().getNavTitleFont();
        final DisplayMetrics displayMetrics = this.getContext().getResources().getDisplayMetrics();
        // Half the screen width in pixels, so a 1080 px wide screen gives a 540 px button; only
        // the existing LayoutParams object is changed, so the new width takes effect at the next
        // layout pass.
        this.okButton.getLayoutParams().width = displayMetrics.widthPixels / 2;
        this.okButton.setTypeface(font.getTypeFace());
        // The font size is treated as dp, so it does not follow the user's text scale setting.
        this.okButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, font.getSize());
        this.okButton.setTextColor(textColor);
        // Passes the enabled and disabled gradient colour pairs from the theme, with 40 dp
        // converted to pixels as the last argument.
        this.okButton.setBackgroundGradient(
                this.buttonEnabledUpperGradient,
                this.buttonEnabledLowerGradient,
                this.buttonDisabledUpperGradient,
                this.buttonDisabledLowerGradient, Utils.convertDpToPixels(40.0F)
        );
        ConfigurationManager.setShadowLayer(this.okButton);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Made focusable and focused here so key or D-pad input lands on OK each time the dialog
        // returns to the foreground.
        this.okButton.setFocusable(true);
        this.okButton.requestFocus();
    }
}
