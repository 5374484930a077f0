/*
 * Builds a TV header bar from the optional theme and constants. init copies each themed value into
 * a field, falling back to zero, an empty string or false, then inflates the layout, sizes it,
 * applies the theme and fills the data. The bar's height is a percentage of screen height plus a
 * top margin, and the same margin pushes the background and all three header images down.
 * updateData chooses between the right-hand header image and a profile overlay; the overlay shows
 * the current radio track if there is one, otherwise the logged-in user's avatar and screen name.
 * Both updateLongPressIndicator and showOverlay write the indicator's visibility, so whichever
 * runs last decides it.
 */
package com.prinorix.ui.view.custom.tv;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.livedata.UserInfoLiveData;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Constants;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.radio.RadioHolder;
import com.prinorix.utils.Utils;

import java8.util.Optional;

public class TVToolBar extends RelativeLayout {


    /**
     * Field initializers run before any constructor body, so both Optionals are ready when init
     * maps over them; an empty Optional yields every fallback value.
     */
    private Optional<Theme> theme = ConfigurationManager.getTheme();
    private Optional<Constants> constants = ConfigurationManager.getConstants();
    private int tVHeaderTopMarginPx;
    private float tvHeaderHeight;
    private View background;
    private View backgroundLayout;
    private View topDivider;
    private View bottomDivider;
    private View headerLeftImage;
    private View headerCenterImage;
    private View headerRightImage;
    private View longPressIndicatorView;
    private int dividerHeightPx;
    @ColorInt
    private int tvHeaderDividerColor;
    private int tvProfileOverlayWidthPx;
    private String tvHeaderColor;
    private boolean profileEnabled;
    private ImageView overlayArt;
    private TextView overlayDescription;
    private View overlayLayout;

    public TVToolBar(Context context) {
        super(context);
        init();
    }

    public TVToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TVToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TVToolBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Every constructor ends here, and the themed fields must be filled before inflation because
     * the sizing below and applyTheme read them.
     */
    private void init(){

        tVHeaderTopMarginPx = theme.map(Theme::getTVHeaderTopMarginPx).orElse(0);
        tvHeaderHeight = theme.map(Theme::getTVHeaderHeight).orElse(0f);
        profileEnabled = constants.map(Constants::isProfileEnabled).orElse(false);
        dividerHeightPx = theme.map(Theme::getDividerHeightPx).orElse(0);
        tvHeaderDividerColor = theme.map(Theme::getTvHeaderDividerColor).orElse(0);
        tvHeaderColor = theme.map(Theme::getTvHeaderColor).orElse("");
        tvProfileOverlayWidthPx = theme.map(Theme::getTVProfileOverlayWidthPx).orElse(0);

        inflate(getContext(), R.layout.codes_tv_tool_bar, this);
        LayoutParams layoutParams = ((LayoutParams)findViewById(R.id.toolBarLayout).getLayoutParams());
        // For example, if the percent helper returns 108 px and the top margin is 20 px, the bar
        // is 128 px tall, leaving exactly the margin above the background.
        layoutParams.height = Utils.percentFromScreenHeight(tvHeaderHeight) + tVHeaderTopMarginPx;
        backgroundLayout = findViewById(R.id.toolBarBackgroundLayout);
        background =  findViewById(R.id.toolBarBackgroundView);
        topDivider =  findViewById(R.id.toolBarTopHeaderDivider);
        bottomDivider =  findViewById(R.id.toolBarBottomHeaderDivider);
        overlayLayout = findViewById(R.id.overlayLayout);

        overlayArt = (ImageView)findViewById(R.id.art);
        overlayDescription = (TextView)findViewById(R.id.details);
        headerLeftImage = findViewById(R.id.headerLeft);
        headerCenterImage = findViewById(R.id.header);
        headerRightImage = findViewById(R.id.headerRight);
        longPressIndicatorView = findViewById(R.id.long_press_indicator);

        // applyTheme dereferences the views found above, so it must follow every findViewById
        // call.
        applyTheme();
        updateData();
    }




    /**
     * Layout params are changed in place with no requestLayout; this works because it runs during
     * construction, before the first layout pass.
     */
    private void applyTheme(){
        setBackground();
        setUpDividers(dividerHeightPx, tvHeaderDividerColor);
        LayoutParams linearLayoutParams1 = ((LayoutParams)overlayLayout.getLayoutParams());
        linearLayoutParams1.width = tvProfileOverlayWidthPx;
        // The overlay keeps an end margin of 5 percent of the screen width, independent of its
        // themed width.
        linearLayoutParams1.setMarginEnd(Utils.percentFromScreenWidth(5));
    }

    /**
     * Applying the top margin to the background and each header image keeps them aligned below the
     * extra height that init added to the bar.
     */
    private void setBackground() {
        Utils.setBackground(getContext(), background, tvHeaderColor);
        LayoutParams layoutParams1 = ((LayoutParams) backgroundLayout.getLayoutParams());
        layoutParams1.topMargin = tVHeaderTopMarginPx;

        LayoutParams layoutParams2 = ((LayoutParams) headerLeftImage.getLayoutParams());
        layoutParams2.topMargin = tVHeaderTopMarginPx;

        LayoutParams layoutParams3= ((LayoutParams) headerCenterImage.getLayoutParams());
        layoutParams3.topMargin = tVHeaderTopMarginPx;

        LayoutParams layoutParams4= ((LayoutParams) headerRightImage.getLayoutParams());
        layoutParams4.topMargin = tVHeaderTopMarginPx;
    }


    private void setUpDividers(int heightPx, @ColorInt int color) {
        setUpDivider(topDivider, heightPx, color);
        setUpDivider(bottomDivider, heightPx, color);

    }

    /**
     * Each part is updated only when non-null, so a null url or details leaves the previous image
     * or text in place rather than clearing it.
     */
    private void setUpOverlay(String url, String details){
        Optional.ofNullable(url).ifPresent((url_)-> {
            App.graph().imageManager().displayImageWithPlaceholder(url, overlayArt, R.drawable.profile_placeholder);
        });

        Optional.ofNullable(details).ifPresent((details_)->{
            overlayDescription.setText(Utils.convertAllWordsToUpperCase(details_));
            Utils.applyFont(overlayDescription, App.graph().fontManager().getSecondaryFont(), Color.WHITE);
        });

    }

    /**
     * The current track takes priority over the user info. If the user is logged in but there is
     * no track and no user info, the overlay is still shown with whatever it held before.
     */
    public void updateData(){

        if(profileEnabled && UserInfoLiveData.isLoggedIn()) {

            if (RadioHolder.getCurrentTrack() != null) {
                setUpOverlay(RadioHolder.getCurrentTrack().thumbnailUrl, RadioHolder.getCurrentTrack().name);
            } else {
                UserInfoLiveData.instance().getUserInfo().ifPresent((userInfo) -> {
                    setUpOverlay(userInfo.getAvatar(), userInfo.getScreenName());
                });
            }
            showOverlay(true);
        }else{
           showOverlay(false);
        }
    }


    /**
     * Unlike showOverlay, this can hide the indicator while the overlay stays visible.
     */
    public void updateLongPressIndicator(boolean isPress){
        // only shown when the profile is enabled and the user is logged in
        boolean isVisible = !profileEnabled || !UserInfoLiveData.isLoggedIn() ? false : isPress;

        longPressIndicatorView.setVisibility(!isVisible ? View.GONE : View.VISIBLE);
    }

    /**
     *
     * @param isVisible - true --> show profile overlay, false --> show right header image
     */
    public void showOverlay(boolean isVisible) {

        // The overlay and the right header image are mutually exclusive, and the indicator always
        // follows the overlay.
        if(isVisible) {
            overlayLayout.setVisibility(View.VISIBLE);
            longPressIndicatorView.setVisibility(View.VISIBLE);
            headerRightImage.setVisibility(View.GONE);
        }else{
            overlayLayout.setVisibility(View.GONE);
            longPressIndicatorView.setVisibility(View.GONE);
            headerRightImage.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Writes into the existing layout params, so the view must already be inflated inside a parent
     * that gave it params.
     */
    private void setUpDivider(View view, int heightPx, @ColorInt int color){
        view.getLayoutParams().height = heightPx;
        view.setBackgroundColor(color);
    }

}
