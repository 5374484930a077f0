/*
 * Builds a layered button from child views created in code: a centred title, a rounded image area
 * holding a progress mask beneath the icon, a corner indicator, and two top-right badges, one for
 * points and one for level text. Each part stays hidden until its setter configures it. The
 * notification and icon-text setters can subscribe to the shared user-info live data. Each update
 * then sends gamification data into the badge text, the icon tint and the clipped progress mask.
 * Clicks are routed to the title and icon views.
 */
package com.prinorix.ui.view.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.StyleRes;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.entity.UserInfo;
import com.prinorix.entity.row.Gamification;
import com.prinorix.entity.row.Level;
import com.prinorix.livedata.UserInfoLiveData;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Indicator;
import com.prinorix.manager.configuration.Notification;
import com.prinorix.manager.configuration.Progress;
import com.prinorix.manager.configuration.Text;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.utils.DrawableUtils;
import com.prinorix.utils.FontManager;
import com.prinorix.utils.StringUtils;
import com.prinorix.utils.Utils;

import java8.util.Optional;

import timber.log.Timber;

public class CodesFeaturedButton extends FrameLayout {

    private TextView textView;
    private ImageView imageView;
    private ImageView indicatorView;

    private ImageView progressImageMaskView;

    private TextView notificationView;
    private TextView iconTextView;

    private RoundRectLayout imageLayout;

    /**
     * Read once when the view is created; setNotification falls back to its app colour when a
     * notification has no background colour.
     */
    private Optional<Theme> theme = ConfigurationManager.getTheme();

    /**
     * These hold the last values passed to setStyling; the border stays zero width until a border
     * colour is supplied.
     */
    private int cornerRadius = 0;
    @ColorInt private int borderColor = Color.BLACK;
    private float borderWidth = 0;

    public CodesFeaturedButton(@NonNull Context context) {
        super(context);
        init();
    }

    public CodesFeaturedButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CodesFeaturedButton(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CodesFeaturedButton(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Creates every child hidden, so a button shows only the parts whose setters have been called.
     */
    private void init() {
        textView = new TextView(getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        textView.setVisibility(GONE);
        addView(textView, layoutParams);

        imageLayout = new RoundRectLayout(getContext());

        progressImageMaskView = new ImageView(getContext());
        progressImageMaskView.setVisibility(GONE);
        progressImageMaskView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Child order fixes the drawing order, because FrameLayout draws later children on top:
        // the icon covers the mask inside the rounded layout, and the indicator and both badges
        // sit above the image area.
        imageLayout.addView(progressImageMaskView, layoutParams);

        imageView = new ImageView(getContext());
        imageView.setVisibility(GONE);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageLayout.addView(imageView, layoutParams);

        addView(imageLayout, layoutParams);

        indicatorView = new ImageView(getContext());
        indicatorView.setVisibility(GONE);
        indicatorView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(indicatorView);

        notificationView = new TextView(getContext());
        notificationView.setVisibility(GONE);
        notificationView.setLines(1);
        notificationView.setText("0");
        addView(notificationView);

        iconTextView = new TextView(getContext());
        iconTextView.setVisibility(GONE);
        iconTextView.setLines(1);
        iconTextView.setText("0");
        addView(iconTextView);

        // Turned off so the indicator, whose top margin can go negative, and the badges can draw
        // beyond the button's bounds.
        setClipChildren(false);
        setClipToPadding(false);
    }

    public void setTitle(String title, FontManager.Font font) {
        textView.setText(title);
        textView.setTypeface(font.getTypeFace());
        textView.setTextColor(font.getColor());
        textView.setTextSize(font.getSize());
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setVisibility(VISIBLE);
    }

    /**
     * Sizes and places the indicator from fractions of maxWidth. For example, x 0.1, y 0.05, width
     * 0.3, height 0.3, maxWidth 200 and padding 8 give a 60 by 60 view with left margin 28 and top
     * margin 2. A missing fraction becomes a value under one in magnitude, which the int casts
     * turn into 0.
     */
    public void setIndicator(Indicator indicator, int maxWidth, int padding) {
        float relativeX = indicator.getX() != null ? indicator.getX() * maxWidth : -0.2f;
        float relativeY = indicator.getY() != null ? indicator.getY() * maxWidth : -0.2f;
        float relativeWidth = indicator.getWidth() != null ? indicator.getWidth() * maxWidth : -0.4f;
        float relativeHeight = indicator.getHeight() != null ? indicator.getHeight() * maxWidth : -0.4f;

        LayoutParams params = new LayoutParams((int) relativeWidth, (int) relativeHeight);
        params.gravity = Gravity.CENTER_VERTICAL;

        params.setMargins((int) relativeX + padding, (int) relativeY - padding, 0, 0);
        indicatorView.setLayoutParams(params);

        // Loads the indicator image the same way as the main icon, with the default profile
        // placeholder.
        setIcon(indicatorView, indicator.getIcon());
    }

    /**
     * Styles the points badge with the error font and the notification's colours, shows any
     * numeric starting value, and can follow the user's points live.
     */
    public void setNotification(@NonNull Notification notification) {
        FontManager fontManager = App.graph().fontManager();
        FontManager.Font font = fontManager.getErrorFont();

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.END | Gravity.TOP;
        notificationView.setLayoutParams(params);
        notificationView.setPadding(10, 0, 10, 0);
        notificationView.setVisibility(VISIBLE);
        Utils.applyFont(notificationView, font);
        notificationView.setTextColor(notification.getColor());

        int backgroundDrawableColor = notification.getBackgroundColor();
        // A background of 0 counts as unset, so the theme's app colour is used, or 0 again when
        // there is no theme.
        if (backgroundDrawableColor == 0) {
            backgroundDrawableColor = theme.map(Theme::getAppColor).orElse(0);
        }

        // The radius is half the font size in pixels, which gives the badge rounded ends around
        // its single line of text.
        final float cornerRadius =Utils.convertDpToPixels(font.getSize()) / 2f;
        final Drawable circleDrawable = DrawableUtils.getRoundDrawable(backgroundDrawableColor, cornerRadius);
        notificationView.setBackground(circleDrawable);

        // Empty or non-numeric values are ignored, so the badge keeps its previous text, which
        // starts as "0".
        if (!TextUtils.isEmpty(notification.getValue()) && TextUtils.isDigitsOnly(notification.getValue())) {
            notificationView.setText(notification.getValue());
        }


        // Live updates need an AppCompatActivity as the lifecycle owner; in any other context the
        // badge shows only the static value.
        if (notification.trackCurrentUserPoints() && getContext() instanceof AppCompatActivity) {
            UserInfoLiveData.instance().observe((AppCompatActivity) getContext(), userInfo -> {

                if (userInfo != null) {
                    userInfo.getGamification()
                            .ifPresent(gamification -> updateUserPoints(gamification.getPoints()));
                }
            });
        }
    }

    public void setIconText(@NonNull Text text) {
        FontManager fontManager = App.graph().fontManager();
        FontManager.Font font = fontManager.getSecondaryFont();

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.END | Gravity.TOP;
        iconTextView.setLayoutParams(params);
        iconTextView.setPadding(10, 0, 10, 0);
        iconTextView.setVisibility(VISIBLE);
        Utils.applyFont(iconTextView, font);
        iconTextView.setTextColor(text.getColor());
        iconTextView.setBackgroundColor(Color.TRANSPARENT);
        iconTextView.setGravity(Gravity.CENTER);

        if (!TextUtils.isEmpty(text.getValue()) && TextUtils.isDigitsOnly(text.getValue())) {
            iconTextView.setText(text.getValue());
        }

        // Level tracking follows the same lifecycle rule as points: it works only when the context
        // is an AppCompatActivity.
        if (text.trackCurrentUserLevel() && getContext() instanceof AppCompatActivity) {
            UserInfoLiveData.instance().observe((AppCompatActivity) getContext(), userInfo -> {
                if (userInfo != null) {
                    updateLevel(userInfo.getGamification());
                }
            });
        }
    }

    /**
     * Sets the badge text to the level value and tints the icon with the level colour when a level
     * exists. The progress mask is updated either way.
     */
    public void updateLevel(Optional<Gamification> gamification) {
        Timber.d("Update level");
        gamification.map(Gamification::getLevel)
                .ifPresent(level -> {
                    iconTextView.setText(level.getValue());
                    setIconColorFilter(level.getColorInt());
                });

        updateProgressMaskDrawable(gamification);
    }

    /**
     * Shows the named drawable as a fill mask over the image area. A name that resolves to no
     * drawable leaves the mask hidden.
     */
    public void setProgressMask(@NonNull Progress progress) {
        final Drawable drawable = Utils.getDrawableByName(getContext(), progress.getMask());

        if (drawable != null) {
            progressImageMaskView.setVisibility(View.VISIBLE);
            // The mask is anchored at the bottom and clipped vertically, so raising its level
            // fills it from the bottom up.
            progressImageMaskView.setImageDrawable(new ClipDrawable(drawable, Gravity.BOTTOM, ClipDrawable.VERTICAL));
            // Applies the current gamification state right away, so the mask does not wait for the
            // next user-info change.
            updateProgressMaskDrawable(UserInfoLiveData.instance().getUserInfo()
                    .flatMap(UserInfo::getGamification)
                    .or(Optional::empty));
        }
    }

    private void updateProgressMaskDrawable(Optional<Gamification> gamification) {

        final ClipDrawable clipDrawable = (ClipDrawable)progressImageMaskView.getDrawable();

        // No mask has been set through setProgressMask, so there is nothing to update.
        if (clipDrawable == null) {
            return;
        }

        final int percents = Utils.getProgressFromGamification(gamification);
        final int color = gamification.map(Gamification::getLevel).map(Level::getColorInt).orElse(0);

        // ClipDrawable levels run from 0 to 10000, so the percentage is scaled by 100: 45 percent
        // gives level 4500 and reveals the lower 45 percent of the mask.
        clipDrawable.setLevel(percents * 100);
        // Tints the visible part with the level colour, which is 0 when there is no level, then
        // sets alpha to 204, that is 80 percent of 255.
        clipDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        clipDrawable.setAlpha((int) (0.8f * 255));
    }

    /**
     * Expects setNotification to have run first, because it rewrites the layout params that
     * setNotification installs.
     */
    private void updateUserPoints(@Nullable String points) {
        if (!TextUtils.isEmpty(points) && TextUtils.isDigitsOnly(points)) {
            int intPoints = Integer.parseInt(points);

            if (intPoints > 0) {
                notificationView.setText(StringUtils.formattedAsNumber(intPoints));
                notificationView.setVisibility(VISIBLE);
                // Measuring with unspecified specs gives the text's natural width. That width
                // replaces the MATCH_PARENT width, so the badge hugs its text at the top-right
                // corner.
                notificationView.measure(0, 0);
                notificationView.getLayoutParams().width = notificationView.getMeasuredWidth();
            } else {
                // Zero points hides the badge; empty or non-numeric input changes nothing at all.
                notificationView.setVisibility(GONE);
            }
        }
    }

    public void setIcon(String iconFile) {
        setIcon(imageView, iconFile);
    }

    /**
     * A placeholder of 0 falls back to the default profile placeholder.
     */
    public void setIcon(String iconFile, @DrawableRes int placeholder) {
        if (placeholder != 0) {
            setIcon(imageView, iconFile, placeholder);
        } else {
            setIcon(imageView, iconFile);
        }
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        textView.setOnClickListener(l);
        imageView.setOnClickListener(l);
        indicatorView.setOnClickListener(null);
    }

    private void setIcon(ImageView imageView, String iconFile) {
        setIcon(imageView, iconFile, R.drawable.profile_placeholder);
    }

    /**
     * A null name returns early, leaving the view's image and visibility unchanged. Network URLs
     * (http or https) are loaded through the app's image manager with the placeholder; any other
     * string is looked up as a drawable name.
     */
    private void setIcon(ImageView imageView, String iconFile, @DrawableRes int placeholder) {
        if (iconFile == null) {
            return;
        }

        if (URLUtil.isNetworkUrl(iconFile)) {
            App.graph().imageManager().displayImageWithPlaceholder(iconFile, imageView, placeholder);
        } else {
            imageView.setImageDrawable(Utils.getDrawableByName(this.getContext(), iconFile));
        }

        imageView.setVisibility(VISIBLE);
    }

    /**
     * Tints the drawable of the main icon view, not the indicator, and expects that view to
     * already hold a drawable.
     */
    public void setIconColorFilter(@ColorInt int color) {
        final Drawable indicatorDrawable = imageView.getDrawable();
        indicatorDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Null arguments keep the current values. The border is applied only when a colour string is
     * given.
     */
    public void setStyling(Integer cornerRadius, String borderColorString, Float borderWidth) {
        if (cornerRadius != null) {
            this.cornerRadius = cornerRadius;
            imageLayout.setCornerRadius(cornerRadius);
        }

        if (borderColorString != null) {
            borderColor = Utils.parseColor(borderColorString);

            // A colour without a width gives a 0 border. The width is truncated to whole pixels,
            // so 2.7 becomes 2.
            if (borderWidth != null) {
                this.borderWidth = borderWidth;
            } else {
                this.borderWidth = 0f;
            }

            imageLayout.setBorderPx(borderColor, (int) this.borderWidth);
        }
    }
}
