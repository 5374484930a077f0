/*
 * Holds a UI theme as a flat set of nullable settings, each field tagged with a @PListField key,
 * and turns them into values that views can use. Nothing in this class assigns the fields, so they
 * are filled from outside, and every getter copes with a field that was never set. Getters return
 * the raw string, unbox flags with null read as false (and in a few cases as true), convert dp
 * sizes to pixels through Utils.convertDpToPixels, or parse colour strings through
 * Utils.parseColor. Some getters also branch on Common.isTV(), Common.isLandscapeOrientation() or
 * the Common debug counters, and several colours fall back to other getters such as getTextColor()
 * or getAppColor().
 */
package com.prinorix.manager.configuration;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.prinorix.app.Common;
import com.prinorix.manager.configuration.plist.PListField;
import com.prinorix.utils.Utils;
import com.google.gson.Gson;

import java8.util.Optional;

/**
 * Nothing is cached: each getter recomputes its result, including any colour parsing or dp
 * conversion, on every call, so callers in hot paths pay that cost each time.
 */
public final class Theme extends FieldReferenceSource {


  /**
   * Font names and font sizes are kept as strings; of these, only getAppPagerTitleFontSizePx
   * parses one (appPagerTitleFontSize or, failing that, appSecondaryFontSize) as an integer, and
   * the rest are handed to callers unparsed.
   */
  @PListField("app_primary_font")
  private String appPrimaryFont = null;
  @PListField("app_primary_font_size")
  private String appPrimaryFontSize = null;
  @PListField("app_primary_font_color")
  private String appPrimaryFontColor = null;
  @PListField("app_primary_italic_font")
  private String appPrimaryItalicFont = null;
  @PListField("app_secondary_font")
  private String appSecondaryFont = null;
  @PListField("app_secondary_font_color")
  private String appSecondaryFontColor = null;
  @PListField("app_secondary_font_size")
  private String appSecondaryFontSize = null;
  @PListField("app_secondary_italic_font")
  private String appSecondaryItalicFont = null;
  @PListField("app_error_font")
  private String appErrorFont = null;
  @PListField("app_error_font_color")
  private String appErrorFontColor = null;
  @PListField("app_error_font_size")
  private String appErrorFontSize = null;
  @PListField("app_banner_font")
  private String appBannerFont = null;
  @PListField("app_banner_font_color")
  private String appBannerFontColor = null;
  @PListField("app_banner_font_size")
  private String appBannerFontSize = null;
  @PListField("app_pager_title_font_size")
  private String appPagerTitleFontSize = null;
  @PListField("menu_cell_font_size")
  private String menuCellFontSize = null;
  @PListField("menu_cell_text_color")
  private String menuCellTextColor = null;
  @PListField("nav_title_color")
  private String navTitleColor = null;
  @PListField("nav_title_font")
  private String navTitleFont = null;
  @PListField("nav_title_font_size")
  private String navTitleFontSize = null;
  @PListField("menu_title_font_size")
  private String menuTitleFontSize = null;
  @PListField("home_row_title_font")
  private String homeRowTitleFont = null;
  @PListField("home_row_title_color")
  private String homeRowTitleColor = null;
  @PListField("home_row_title_font_size")
  private String homeRowTitleFontSize = null;
  /**
   * May name a drawable resource; getAppBackground tries a "_tvos" suffixed variant of this name
   * on TV before returning it as is.
   */
  @PListField("app_background")
  private String appBackground;
  /**
   * Base for several fallbacks: getMenuIndicatorColor, getPostStatusAttributeColor and
   * getNavStripeColor use getAppColor() when their own value is absent, and
   * getMessageOptionsBackgroundColor uses a value derived from it.
   */
  @PListField("app_color")
  private String appColor;
  @PListField("app_vary_stripe_color")
  private Boolean appVaryStripeColor = null;
  @PListField("app_vary_scheme_color")
  private Boolean appVarySchemeColor = null;
  @PListField("assets_show_details")
  private Boolean assetsShowDetails = null;
  @PListField("assets_use_light_style")
  private Boolean assetUseLightStyle = null;
  @PListField("downloads_icon_enabled")
  private Boolean downloadsIconEnabled;
  @PListField("tab_hide_title")
  private Boolean tabHideTitle;
  @PListField("elements_corner_radius_ratio")
  private Float elementsCornerRadiusRatio = null;
  @PListField("tab_height")
  private Integer tabHeight;
  @PListField("gamification_state_overlay_enabled")
  private Boolean gamificationStateOverlayEnabled;
  @PListField("cues_help_overlay_show_count")
  private Integer cuesHelpOverlayShowCount;
  @PListField("tab_use_overlay")
  private Boolean tabUseOverlay;
  @PListField("tab_stripe_enabled")
  private Boolean tabStripeEnabled;
  @PListField("tab_background")
  private String tabBackground;
  @PListField("tab_tint")
  private String tabTint = null;
  @PListField("nav_background")
  private String navBackground;
  @PListField("nav_background_height")
  private Float navBackgroundHeight;
  @PListField("nav_tint")
  private String navTint = null;
  @PListField("nav_stripe_enabled")
  private Boolean navStripeEnabled;
  @PListField("menu_title_enabled")
  private Boolean menuTitleEnabled;
  @PListField("menu_row_height")
  private Float menuRowHeight;
  @PListField("menu_account_row_height")
  private Float menuAccountRowHeight;
  @PListField("menu_section_divider_color")
  private String menuSectionDividerColor = null;
  @PListField("menu_background_color")
  private String menuBackgroundColor = null;
  @PListField("product_text_color")
  private String productTextColor = null;
  @PListField("menu_cell_background_color")
  private String menuCellBackgroundColor = null;
  @PListField("menu_width")
  private Float menuWidth;
  @PListField("menu_section_title_color")
  private String menuSectionTitleColor = null;
  @PListField("menu_section_icons_enabled")
  private Boolean menuSectionIconsEnabled;
  @PListField("menu_section_divider_height")
  private Float menuSectionDividerHeight;
  @PListField("section_title_inset")
  private Float sectionTitleInset = null;
  @PListField("split_view_master_width")
  private Float splitViewMasterWidth;
  @PListField("split_view_detail_width")
  private Float splitViewDetailWidth;
  @PListField("divider_height")
  private Float dividerHeight;
  @PListField("round_corners")
  private Boolean roundCorners;
  @PListField("button_enabled_upper_gradient")
  private String buttonEnabledUpperGradient = null;
  @PListField("button_enabled_lower_gradient")
  private String buttonEnabledLowerGradient = null;
  @PListField("button_disabled_upper_gradient")
  private String buttonDisabledUpperGradient = null;
  @PListField("button_disabled_lower_gradient")
  private String buttonDisabledLowerGradient = null;
  @PListField("feature_button_ratio")
  private Float featureButtonRatio;
  @PListField("app_secondary_color")
  private String appSecondaryColor = null;
  @PListField("app_gradient_color_1")
  private String appGradientColor1 = null;
  @PListField("app_gradient_color_2")
  private String appGradientColor2 = null;
  /**
   * Feeds the defaults of getHomeItemDetailsColor, getHomeRowTitleColor, getPostBackgroundColor,
   * the feed cell package detail colours, the pager header text colours and
   * getEmptyControllerIndicatorColor, so changing it shifts all of those when they are unset.
   */
  @PListField("text_color")
  private String textColor = null;
  @PListField("text_color_light_style")
  private String textColorLightStyle = null;
  @PListField("shadow_color")
  private String shadowColor;
  @PListField("shadow_offset")
  private Float shadowOffset;
  @PListField("shadow_opacity")
  private Float shadowOpacity;
  @PListField("shadow_radius")
  private Integer shadowRadius;
  @PListField("content_thumb_width")
  private Integer contentThumbWidth;
  @PListField("character_thumb_width")
  private Integer characterThumbWidth;
  /**
   * Stored as a string, unlike the other thumb widths; getAvatarThumbWidthPx uses it only when it
   * holds digits alone.
   */
  @PListField("avatar_thumb_width")
  private String avatarThumbWidth = null;
  @PListField("slider_width_tablet")
  private Integer sliderWidthTablet;
  @PListField("content_thumb_radius")
  private Integer contentThumbRadius;
  @PListField("content_thumb_slider_width")
  private Integer contentThumbSliderWidth;
  @PListField("content_thumb_slider_radius")
  private Integer contentThumbSliderRadius;
  @PListField("content_border_enabled")
  private Boolean contentBorderEnabled;
  @PListField("content_border_thickness")
  private Float contentBorderThickness;
  @PListField("content_border_color")
  private String contentBorderColor;
  /**
   * Also sets the fallback for postSpacing in getPostSpacingPx.
   */
  @PListField("edge_margin")
  private Float edgeMargin;
  @PListField("table_row_widescreen_height")
  private Float tableRowWideScreenHeight;
  @PListField("table_row_widescreen_height_tablet")
  private Float tableRowWideScreenHeightTablet;
  /**
   * The TV table row heights are returned by their getters as raw floats with no dp conversion,
   * while the phone and tablet variants are converted to pixels.
   */
  @PListField("table_row_widescreen_height_tv")
  private Float tableRowWideScreenHeightTv;
  @PListField("table_row_square_height")
  private Float tableRowSquareHeight;
  @PListField("table_row_square_height_tablet")
  private Float tableRowSquareHeightTablet;
  @PListField("table_row_square_height_tv")
  private Float tableRowSquareHeightTv;
  @PListField("table_row_standard_height")
  private Float tableRowStandardHeight;
  @PListField("table_row_standard_height_tablet")
  private Float tableRowStandardHeightTablet;
  @PListField("table_row_standard_height_tv")
  private Float tableRowStandardHeightTv;
  @PListField("table_row_poster_height")
  private Float tableRowPosterHeight;
  @PListField("table_row_poster_height_tablet")
  private Float tableRowPosterHeightTablet;
  @PListField("table_row_poster_height_tv")
  private Float tableRowPosterHeightTv;
  @PListField("table_row_margin")
  private Float tableRowMargin;
  @PListField("filter_cell_height")
  private Float filterCellHeight;
  @PListField("filter_cell_height_tablet")
  private Float filterCelHeightTablet;
  @PListField("tab_back_extension")
  private Float tabBackExtension;
  @PListField("tab_back_extension_tablet")
  private Float tabBackExtensionTablet;
  @PListField("lower_button_bar_inset")
  private Float lowerButtonBarInset;
  @PListField("enable_quick_post")
  private Boolean enableQuickPost;
  @PListField("form_row_text_height")
  private Float formRowTextHeight;
  @PListField("form_row_field_height")
  private Float formRowFieldHeight;
  @PListField("form_row_button_height")
  private Float formRowButtonHeight;
  @PListField("form_row_textview_height")
  private Float formRowTextViewHeight;
  @PListField("nav_title_alignment")
  private String navTitleAlignment = null;
  @PListField("nav_logo_alignment")
  private String navLogoAlignment = null;
  @PListField("login_icon_enabled")
  private Boolean loginIconEnabled;
  @PListField("news_type_icons_enabled")
  private Boolean newsTypeIconEnabled;
  @PListField("slider_title_overlay_enabled")
  private Boolean sliderTitleOverlayEnabled;
  @PListField("slider_title_overlay_color")
  private String sliderTitleOverlayColor;
  @PListField("show_playlist_overlay")
  private Boolean showPlaylistOverlay;
  @PListField("banner_enabled")
  private Boolean bannerEnabled;
  @PListField("banner_gradient_enabled")
  private Boolean bannerGradientEnabled;
  @PListField("banner_height")
  private Float bannerHeight = null;
  @PListField("banner_background_color")
  private String bannerBackgroundColor = null;
  @PListField("banner_logo_height")
  private Integer bannerLogoHeight;
  @PListField("buffering_indicator_enabled")
  private Boolean bufferingIndicatorEnabled;
  @PListField("show_season_episode_num")
  private Boolean showSeasonEpisodeNum;
  @PListField("assets_background_color")
  private String assetsBackgroundColor;
  @PListField("assets_group_background_color")
  private String assetsGroupBackgroundColor;
  @PListField("assets_header_color")
  private String assetsHeaderColor;
  @PListField("general_show_details")
  private Boolean generalShowDetails;
  @PListField("general_show_minimal_details")
  private Boolean generalShowMinimalDetails;
  @PListField("italic_content_fonts_enabled")
  private Boolean italicContentFontsEnabled;
  @PListField("button_text_shadow_enabled")
  private Boolean buttonTextShadowEnabled;
  @PListField("disable_content_image_shadows")
  private Boolean disableContentImageShadows;
  @PListField("force_uppercase_row_titles")
  private Boolean forceUppercaseRowTitles;
  @PListField("show_ad_count")
  private Boolean showAdCount;
  @PListField("nav_controller_background_color")
  private String navControllerBackgroundColor = null;
  @PListField("search_disable_static_back")
  private Boolean searchDisableStaticBack;
  @PListField("home_item_details_color")
  private String homeItemDetailsColor = null;
  @PListField("focus_border_thickness")
  private Float focusBorderThickness;
  @PListField("focus_border_color")
  private String focusBorderColor;
  @PListField("menu_indicator_color")
  private String menuIndicatorColor;
  @PListField("video_small_back_button_enabled")
  private Boolean videoSmallBackButtonEnabled;
  @PListField("player_hide_controls")
  private Boolean playerHideControls;
  @PListField("content_details_disable_subtitle")
  private Boolean contentDetailsDisableSubtitle;
  @PListField("content_details_disable_progress_bar")
  private Boolean contentDetailsDisableProgressBar;
  @PListField("content_detail_as_view_all_enabled")
  private Boolean contentDetailsAsViewAllEnabled;
  @PListField("content_detail_view_all_border_enabled")
  private Boolean contentDetailViewAllBorderEnabled;
  @PListField("pager_header_arrows_enabled")
  private Boolean pagerHeaderArrowEnabled;
  @PListField("pager_control_enabled")
  private Boolean pagerControlEnabled;
  @PListField("pager_force_uppercase_titles")
  private Boolean pagerForceUppercaseTitles;
  @PListField("pager_header_background_color")
  private String pagerHeaderBackgroundColor;
  @PListField("show_results_poll_state_overlay")
  private Boolean showResultsPollStateOverlay;
  @PListField("category_color_strip_enabled")
  private Boolean categoryColorStripeEnabled;
  @PListField("category_spacing")
  private Integer categorySpacing;
  @PListField("slider_as_table_scale_factor")
  private Float sliderAsTableScaleFactor;
  @PListField("feed_cell_package_details_color")
  private String feedCellPackageDetailsColor = null;
  @PListField("feed_cell_package_details_font_color")
  private String feedCellPackageDetailsFontColor = null;
  @PListField("feed_cell_package_details_text_color")
  private String feedCellPackageDetailsTextColor;
  @PListField("tv_dark_blur_enabled")
  private Boolean tvDarkBlurEnabled;
  @PListField("collection_items_per_row_poster")
  private Float collectionItemsPerRowPoster;
  @PListField("collection_items_per_row_poster_tv")
  private Float collectionItemsPerRowPosterTv;
  @PListField("collection_items_per_row_poster_tablet")
  private Float collectionItemsPerRowPosterTablet;
  @PListField("collection_items_per_row_standard")
  private Float collectionItemsPerRowStandard;
  @PListField("collection_items_per_row_standard_tv")
  private Float collectionItemsPerRowStandardTv;
  @PListField("collection_items_per_row_standard_tablet")
  private Float collectionItemsPerRowStandardTablet;
  @PListField("collection_items_per_row_square")
  private Float collectionItemsPerRowSquare;
  @PListField("collection_items_per_row_square_tv")
  private Float collectionItemsPerRowSquareTv;
  @PListField("collection_items_per_row_square_tablet")
  private Float collectionItemsPerRowSquareTablet;
  @PListField("collection_items_per_row_widescreen")
  private Float collectionItemsPerRowWidescreen;
  @PListField("collection_items_per_row_widescreen_tv")
  private Float collectionItemsPerRowWidescreenTv;
  @PListField("collection_items_per_row_widescreen_tablet")
  private Float collectionItemsPerRowWidescreenTablet;
  @PListField("post_status_attribute_color")
  private String postStatusAttributeColor = null;
  @PListField("collection_margin")
  private Float collectionMargin;
  @PListField("pager_header_color")
  private String pagerHeaderColor;
  @PListField("pager_header_text_color")
  private String pagerHeaderTextColor;
  @PListField("pager_header_dimmed_text_color")
  private String pagerHeaderDimmedTextColor;
  @PListField("pager_header_highlight_bar_enabled")
  private Boolean pagerHeaderHighlightBarEnabled;
  @PListField("pager_header_shadow_color")
  private String pagerHeaderShadowColor;
  @PListField("disable_finish_view_suggestions")
  private Boolean disableFinishViewSuggestions;
  @PListField("emphasized_text_underline_thickness")
  private Integer emphasizedTextUnderlineThickness;
  @PListField("pager_header_divider_height")
  private Integer pagerHeaderDividerHeight = null;
  @PListField("pager_header_divider_color")
  private String pagerHeaderDividerColor;
  @PListField("collection_cell_details_enabled")
  private Boolean collectionCellDetailsEnabled;
  @PListField("leaderboard_show_rank")
  private Boolean leaderboardShowRank;
  @PListField("leaderboard_show_level")
  private Boolean leaderboardShowLevel;
  @PListField("force_widescreen_assets_thumbnails")
  private Boolean forceWideScreenAssetsThumbnails;
  @PListField("disable_assets_stripes")
  private Boolean disableAssetsStripes;
  @PListField("disable_feature_next_previous")
  private Boolean disableFeatureNextPrevious;
  @PListField("disable_watermark")
  private Boolean disableWaterMark;
  @PListField("stats_header_level_name_disabled")
  private Boolean statsHeaderLevelNameDisabled;
  @PListField("stats_header_progress_details_enabled")
  private Boolean statsHeaderProgressDetailsEnabled;
  @PListField("stats_background_color")
  private String statsBackgroundColor;
  @PListField("stats_dividers_enabled")
  private Boolean statsDividersEnabled;
  @PListField("message_header_background_color")
  private String messageHeaderBackgroundColor;
  @PListField("message_options_background_color")
  private String messageOptionsBackgroundColor;
  @PListField("user_image_percent_radius")
  private Float userImagePercentRadius;
  @PListField("post_background_color")
  private String postBackgroundColor;
  @PListField("post_spacing")
  private Integer postSpacing = null;
  @PListField("post_reactions_bar_enabled")
  private Boolean postReactionsBarEnabled;
  @PListField("content_header_background_color")
  private String contentHeaderBackgroundColor;
  @PListField("menu_account_cell_background_color")
  private String menuAccountCellBackGroundColor;
  @PListField("tv_header_height")
  private Float tvHeaderHeight;
  @PListField("tv_footer_height")
  private Float tvFooterHeight;
  @PListField("tv_assets_footer_height")
  private Integer tvAssetsFooterHeight;
  @PListField("tv_profile_overlay_width")
  private Integer tvProfileOverlayWidth;
  @PListField("tv_header_color")
  private String tvHeaderColor = null;
  @PListField("tv_footer_color")
  private String tvFooterColor = null;
  @PListField("tv_header_divider_color")
  private String tvHeaderDividerColor;
  @PListField("tv_footer_divider_color")
  private String tvFooterDividerColor;
  @PListField("tv_header_top_margin")
  private Float tvHeaderTopMargin;
  @PListField("row_title_margin")
  private Integer rowTitleMargin;
  @PListField("empty_controller_indicator_color")
  private String emptyControllerIndicatorColor;
  @PListField("message_text_color")
  private String messageTextColor;
  @PListField("nav_stripe_color")
  private String navStripeColor;
  @PListField("nav_stripe_height")
  private Float navStripeHeight;

  /**
   * Added only by getTableRowPosterHeightTv, in the same unconverted units as the configured
   * value; the other TV row heights get no padding.
   */
  private static final int TV_TABLE_HEIGHT_PADDING = 3;

  @Nullable public String getAppPrimaryFont() {
    return appPrimaryFont;
  }

  @Nullable public String getAppPrimaryFontSize() {
    return appPrimaryFontSize;
  }

  @Nullable public String getAppPrimaryFontColor() {
    return appPrimaryFontColor;
  }

  @Nullable public String getAppPrimaryItalicFont() {
    return appPrimaryItalicFont;
  }

  @Nullable public String getAppSecondaryFont() {
    return appSecondaryFont;
  }

  @Nullable public String getAppSecondaryFontColor() {
    return appSecondaryFontColor;
  }

  @Nullable public String getAppSecondaryFontSize() {
    return appSecondaryFontSize;
  }

  @Nullable public String getAppSecondaryItalicFont() {
    return appSecondaryItalicFont;
  }

  @Nullable public String getAppErrorFont() {
    return appErrorFont;
  }

  @Nullable public String getAppErrorFontSize() {
    return appErrorFontSize;
  }

  @Nullable public String getAppErrorFontColor() {
    return appErrorFontColor;
  }

  @Nullable public String getAppBannerFont() {
    return appBannerFont;
  }

  @Nullable public String getAppBannerFontColor() {
    return appBannerFontColor;
  }

  @Nullable public String getAppBannerFontSize() {
    return appBannerFontSize;
  }

  @Nullable public String getAppPagerTitleFontSize() {
    return appPagerTitleFontSize;
  }

  @Nullable public String getMenuCellFontSize() {
    return menuCellFontSize;
  }

  @Nullable public String getMenuCellTextColor() {
    return menuCellTextColor;
  }

  @Nullable public String getNavTitleColor() {
    return navTitleColor;
  }

  @Nullable public String getNavTitleFont() {
    return navTitleFont;
  }

  @Nullable public String getNavTitleFontSize() {
    return navTitleFontSize;
  }

  @Nullable public String getMenuTitleFontSize() {
    return menuTitleFontSize;
  }

  /**
   * Returns the raw homeRowTitleColor string; getHomeRowTitleColor further down parses the same
   * field and adds a fallback.
   */
  @Nullable public String getHomeRowTitleFontColor() {
    return homeRowTitleColor;
  }

  @Nullable public String getHomeRowTitleFont() {return homeRowTitleFont;}

  @Nullable public String getHomeRowTitleFontSize() {return homeRowTitleFontSize;}

  /**
   * Returns the configured name, swapped for name + "_tvos" only when all of these hold: the
   * device is TV, a context is given, the value is non-null, it contains no "#", and getIdentifier
   * finds a drawable by that name in the app's own package (it returns 0 when none exists).
   * Example: "splash" on TV with a bundled splash_tvos drawable yields "splash_tvos"; the same
   * value on a phone, or with a null context, yields "splash".
   */
  @Nullable
  public String getAppBackground(@Nullable Context context) {
    if (Common.isTV() && context != null && appBackground != null) {
      String backgroundWithSuffix =
          appBackground + "_tvos";
      // Values containing "#" skip the resource lookup entirely, so they are returned unchanged
      // even on TV.
      boolean isImageLink = appBackground.contains("#");
      // on TV, prefer a bundled "_tvos" drawable variant when one exists
      if (!isImageLink && context.getResources()
          .getIdentifier(backgroundWithSuffix, "drawable", context.getPackageName()) != 0) {
        return backgroundWithSuffix;
      }
    }
    return appBackground;
  }

  @ColorInt public int getAppColor() {
    return Utils.parseColor(appColor);
  }

  /**
   * Flag pattern used by most boolean getters here: a missing value reads as false, and the null
   * check comes first so unboxing never throws NullPointerException.
   */
  public boolean getAppVaryStripeColor(){ return appVaryStripeColor != null && appVaryStripeColor; }

  public boolean getAppVarySchemeColor(){ return appVarySchemeColor != null && appVarySchemeColor; }

  public boolean getTabHideTitle() { return tabHideTitle != null && tabHideTitle; }

  /**
   * Dimension pattern: a missing dp value gives 0 px without calling the converter; a present
   * value is passed to Utils.convertDpToPixels as stored.
   */
  public int getTabHeightPx() { return tabHeight == null ? 0 : Utils.convertDpToPixels(tabHeight); }

  public boolean isTabUseOverlay() { return tabUseOverlay != null && tabUseOverlay; }

  public boolean isTabStripeEnabled() { return tabStripeEnabled != null && tabStripeEnabled; }

  /**
   * Background settings such as tabBackground and navBackground are returned as raw strings, not
   * parsed colours, so callers decide how to interpret them.
   */
  @Nullable public String getTabBackground() { return tabBackground; }

  /**
   * Colour pattern used across the class: the string goes straight to Utils.parseColor with no
   * null check here, so what an unset value produces depends entirely on that method.
   */
  @ColorInt public int getTabTint() { return Utils.parseColor(tabTint); }

  public int getNavBackgroundHeightPx() { return navBackgroundHeight != null ? Utils.convertDpToPixels(navBackgroundHeight) : 0; }

  @Nullable public String getNavBackground() { return navBackground; }

  @ColorInt public int getNavTint() { return Utils.parseColor(navTint); }

  public boolean isNavStripeEnabled() { return navStripeEnabled != null && navStripeEnabled; }

  public int getMenuRowHeightPx() { return menuRowHeight != null ? Utils.convertDpToPixels(menuRowHeight) : 0; }

  public int getMenuAccountRowHeightPx() { return menuAccountRowHeight != null ? Utils.convertDpToPixels(menuAccountRowHeight) : 0; }

  @ColorInt public int getMenuSectionDividerColor() { return Utils.parseColor(menuSectionDividerColor); }

  /**
   * TextUtils.isEmpty treats both null and "" as missing, so an empty string here yields the fixed
   * 0x88000000 default instead of reaching parseColor; most other colour getters check only for
   * null, or not at all.
   */
  @ColorInt public int getMenuBackgroundColor() { return TextUtils.isEmpty(menuBackgroundColor)?
      0x88000000 : Utils.parseColor(menuBackgroundColor); }

  @ColorInt public int getMenuCellBackgroundColor() { return Utils.parseColor(menuCellBackgroundColor); }

  public int getMenuWidthPx() { return menuWidth != null ? Utils.convertDpToPixels(menuWidth) : 0; }

  @ColorInt public int getMenuSectionTitleColor() { return Utils.parseColor(menuSectionTitleColor); }

  public boolean getMenuSectionIconsEnabled() { return menuSectionIconsEnabled != null && menuSectionIconsEnabled; }

  public int getSplitViewMasterWidthPx() { return splitViewMasterWidth != null ? Utils.convertDpToPixels(splitViewMasterWidth) : 0; }

  public int getSplitViewDetailWidthPx() { return splitViewDetailWidth != null ? Utils.convertDpToPixels(splitViewDetailWidth) : 0; }

  public int getDividerHeightPx() { return dividerHeight != null ? Utils.convertDpToPixels(dividerHeight) : 0; }

  @ColorInt public int getButtonEnabledUpperGradient() { return Utils.parseColor(buttonEnabledUpperGradient); }

  @ColorInt public int getButtonEnabledLowerGradient() { return Utils.parseColor(buttonEnabledLowerGradient); }

  @ColorInt public int getButtonDisabledUpperGradient() { return Utils.parseColor(buttonDisabledUpperGradient); }

  @ColorInt public int getButtonDisabledLowerGradient() { return Utils.parseColor(buttonDisabledLowerGradient); }

  /**
   * Content and character thumb widths and radii are returned as raw integers, 0 when unset, with
   * no dp conversion; compare getSliderWidthTabletPx, which converts.
   */
  public int getContentThumbWidth() { return contentThumbWidth != null ? contentThumbWidth : 0; }

  public int getContentThumbSliderWidth() { return contentThumbSliderWidth != null ? contentThumbSliderWidth : 0; }

  public int getCharacterThumbWidth() { return characterThumbWidth != null ? characterThumbWidth: 0; }

  /**
   * Example: "120" passes both checks, is parsed to 120 and converted from dp; null, "", "12.5" or
   * "-4" fail isEmpty or isDigitsOnly and give 0 without any parsing.
   */
  public int getAvatarThumbWidthPx() { return !TextUtils.isEmpty(avatarThumbWidth) && TextUtils
      .isDigitsOnly(avatarThumbWidth) ? Utils
      .convertDpToPixels(Integer.parseInt(avatarThumbWidth)) : 0; }

  public int getSliderWidthTabletPx() { return sliderWidthTablet != null ? Utils.convertDpToPixels(sliderWidthTablet) : 0; }

  public boolean isDownloadsIconEnabled() { return downloadsIconEnabled != null && downloadsIconEnabled; }

  public int getMenuSectionDividerHeightPx() { return menuSectionDividerHeight != null ? Utils.convertDpToPixels(menuSectionDividerHeight) : 0; }

  /**
   * On TV this is false whatever roundCorners holds; on other devices an unset roundCorners also
   * reads as false.
   */
  public boolean isRoundCorners() {
    return !Common.isTV() && (roundCorners != null && roundCorners);
  }

  public float getFeatureButtonRatio(){ return featureButtonRatio != null? featureButtonRatio : 0; }

  @ColorInt public int getAppSecondaryColor() { return Utils.parseColor(appSecondaryColor); }

  /**
   * When absent, both gradient colours are derived from Color.WHITE through Utils.adjustAlpha,
   * with factor 0.75 here and 0.50 in getAppGradientColor2.
   */
  @ColorInt public int getAppGradientColor1() { return appGradientColor1 != null ? Utils.parseColor(appGradientColor1) : Utils.adjustAlpha(Color.WHITE, 0.75F); }

  @ColorInt public int getAppGradientColor2() { return appGradientColor2 != null ? Utils.parseColor(appGradientColor2) : Utils.adjustAlpha(Color.WHITE, 0.50F); }

  public int getContentThumbRadius() { return contentThumbRadius != null ? contentThumbRadius : 0; }

  public int getContentThumbSliderRadius() { return contentThumbSliderRadius != null ? contentThumbSliderRadius : 0; }

  /**
   * Always returns a present Optional: the configured height when set, otherwise 7, so callers
   * never receive an empty one. Example: 12 gives Optional.of(12); null gives Optional.of(7). The
   * value is not converted from dp.
   */
  public Optional<Integer> getBannerLogoHeight() { return bannerLogoHeight != null ? Optional.ofNullable(bannerLogoHeight).map(Integer::new) : Optional.of(7); }

  public int getContentBorderThicknessPx() { return contentBorderThickness != null ? Utils.convertDpToPixels(contentBorderThickness) : 0; }

  @ColorInt public int getContentBorderColor() { return Utils.parseColor(contentBorderColor); }

  /**
   * Unlike the other dimension getters, a missing edgeMargin gives 1 rather than 0, and that 1 is
   * already a pixel count and is not converted.
   */
  public int getEdgeMarginPx() { return edgeMargin != null ? Utils.convertDpToPixels(edgeMargin) : 1; }

  /**
   * Returned as a raw float, 0 when unset, with no dp conversion.
   */
  public float getSectionTitleInset() { return sectionTitleInset != null ? sectionTitleInset : 0; }

  @ColorInt public int getTextColor() { return Utils.parseColor(textColor); }

  @ColorInt public int getShadowColor() { return Utils.parseColor(shadowColor); }

  public int getShadowRadius() { return shadowRadius == null ? 0 : shadowRadius; }

  public float getShadowOpacity() { return shadowOpacity == null ? 0 : shadowOpacity; }

  public int getTableRowWideScreenHeightPx() { return tableRowWideScreenHeight != null ? Utils.convertDpToPixels(tableRowWideScreenHeight) : 0; }

  public int getTableRowWideScreenHeightTabletPx() { return tableRowWideScreenHeightTablet != null ? Utils.convertDpToPixels(tableRowWideScreenHeightTablet) : 0; }

  public float getTableRowWideScreenHeightTv() { return tableRowWideScreenHeightTv != null ? tableRowWideScreenHeightTv : 0; }

  public float getTableRowMargin() { return tableRowMargin != null ? tableRowMargin : 0; }

  public int getTableRowSquareHeightPx() { return tableRowSquareHeight != null ? Utils.convertDpToPixels(tableRowSquareHeight) : 0; }

  public int getTableRowSquareHeightTabletPx() { return tableRowSquareHeightTablet != null ? Utils.convertDpToPixels(tableRowSquareHeightTablet) : 0; }

  public float getTableRowSquareHeightTv() { return tableRowSquareHeightTv != null ? tableRowSquareHeightTv : 0; }

  public int getTableRowPosterHeightPx() { return tableRowPosterHeight != null ? Utils.convertDpToPixels(tableRowPosterHeight) : 0; }

  public int getTableRowPosterHeightTabletPx() { return tableRowPosterHeightTablet != null ? Utils.convertDpToPixels(tableRowPosterHeightTablet) : 0; }

  /**
   * Padding applies only when a value is set: 200 gives 203, while null gives 0, not 3.
   */
  public float getTableRowPosterHeightTv() { return tableRowPosterHeightTv != null ? tableRowPosterHeightTv + TV_TABLE_HEIGHT_PADDING : 0; }

  public int getTableRowStandardHeightPx() { return tableRowStandardHeight != null ? Utils.convertDpToPixels(tableRowStandardHeight) : 0; }

  public int getTableRowStandardHeightTabletPx() { return tableRowStandardHeightTablet != null ? Utils.convertDpToPixels(tableRowStandardHeightTablet) : 0; }

  public float getTableRowStandardHeightTv() { return tableRowStandardHeightTv != null ? tableRowStandardHeightTv : 0; }

  public int getFilterCellHeightPx() { return filterCellHeight != null ? Utils.convertDpToPixels(filterCellHeight) : 0; }

  public int getFilterCelHeightTabletPx() { return filterCelHeightTablet != null ? Utils.convertDpToPixels(filterCelHeightTablet) : 0; }

  public int getLowerButtonBarInsetPx() { return lowerButtonBarInset != null ? Utils.convertDpToPixels(lowerButtonBarInset) : 0; }

  public int getTabBackExtensionPx() { return tabBackExtension != null ? Utils.convertDpToPixels(tabBackExtension) : 0; }

  public int getTabBackExtensionTabletPx() { return tabBackExtensionTablet != null ? Utils.convertDpToPixels(tabBackExtensionTablet) : 0; }

  public int getFormRowTextHeightPx() { return formRowTextHeight == null ? 0 : Utils.convertDpToPixels(formRowTextHeight); }

  public int getFormRowFieldHeightPx() { return formRowFieldHeight == null ? 0 : Utils.convertDpToPixels(formRowFieldHeight); }

  public int getFormRowButtonHeightPx() { return formRowButtonHeight == null ? 0 : Utils.convertDpToPixels(formRowButtonHeight); }

  public int getFormRowTextViewHeightPx() { return formRowTextViewHeight == null ? 0 : Utils.convertDpToPixels(formRowTextViewHeight); }

  /**
   * Gson serializes this object's instance fields, inherited ones included; with its default
   * settings null fields are left out and the static constant is skipped. A new Gson instance is
   * built on every call.
   */
  @Override
  public String toString() {
    return new Gson().toJson(this);
  }

  @Nullable public String getNavTitleAlignment() { return navTitleAlignment; }

  /**
   * Returns the raw field, which is null when the setting is absent.
   */
  public String getNavLogoAlignment() { return navLogoAlignment; }

  public boolean isLoginIconEnabled() { return loginIconEnabled != null && loginIconEnabled; }

  public boolean isSliderTitleOverlayEnabled() { return sliderTitleOverlayEnabled != null && sliderTitleOverlayEnabled; }

  @ColorInt public int getSliderTitleOverlayColor() { return Utils.parseColor(sliderTitleOverlayColor); }

  public boolean isAssetsShowDetails() { return assetsShowDetails != null && assetsShowDetails; }

  public boolean isNewsTypeIconEnabled() { return newsTypeIconEnabled != null && newsTypeIconEnabled; }

  public float getSliderAsTableScaleFactor() {return sliderAsTableScaleFactor != null ? sliderAsTableScaleFactor : 0; }

  /**
   * Unlike getTvFooterColor just below, this returns the unparsed string, so callers must parse it
   * themselves.
   */
  @Nullable public String getTvHeaderColor() { return tvHeaderColor; }

  @ColorInt public int getTvFooterColor() { return Utils.parseColor(tvFooterColor); }

  @ColorInt public int getTvHeaderDividerColor() { return Utils.parseColor(tvHeaderDividerColor); }

  @ColorInt public int getTVFooterDividerColor() { return Utils.parseColor(tvFooterDividerColor); }

  public int getTvFooterHeightPx() { return tvFooterHeight != null ? Utils.convertDpToPixels(tvFooterHeight) : 0; }

  public int getTvAssetsFooterHeightPx() { return tvAssetsFooterHeight != null ? Utils.convertDpToPixels(tvAssetsFooterHeight) : 0; }

  public int getTVProfileOverlayWidthPx() { return tvProfileOverlayWidth != null ? Utils
      .convertDpToPixels(tvProfileOverlayWidth) : 0; }

  public boolean isForceWideScreenAssetsThumbnails() {
    return forceWideScreenAssetsThumbnails != null && forceWideScreenAssetsThumbnails;
  }

  public boolean isDisableAssetsStripes() { return disableAssetsStripes != null && disableAssetsStripes; }

  public boolean isTvDarkBlurEnabled() {return tvDarkBlurEnabled != null && tvDarkBlurEnabled;}

  public boolean isDisableWaterMark() {return disableWaterMark != null && disableWaterMark;}

  public int getTVHeaderTopMarginPx() { return tvHeaderTopMargin != null ? Utils.convertDpToPixels(tvHeaderTopMargin) : 0; }

  /**
   * Returned as a raw float with no dp conversion, unlike getTvFooterHeightPx and
   * getTVHeaderTopMarginPx.
   */
  public float getTVHeaderHeight() { return tvHeaderHeight != null ? tvHeaderHeight : 0; }

  public int getRowTitleMarginPx() { return rowTitleMargin != null ? Utils.convertDpToPixels(rowTitleMargin) : 0; }

  @ColorInt public int getMenuAccountCellBackGroundColor() { return Utils.parseColor(menuAccountCellBackGroundColor); }

  /**
   * The converted pixel count is widened to float; a null offset gives 0.
   */
  public float getShadowOffsetPx(){ return shadowOffset == null ? 0 : Utils.convertDpToPixels(shadowOffset); }

  public boolean isAssetUseLightStyle() { return assetUseLightStyle != null && assetUseLightStyle; }

  @ColorInt public int getAssetsGroupBackgroundColor() { return Utils.parseColor(assetsGroupBackgroundColor); }

  @ColorInt public int getTextColorLightStyle() { return Utils.parseColor(textColorLightStyle); }

  @ColorInt public int getAssetsBackgroundColor() { return Utils.parseColor(assetsBackgroundColor); }

  @ColorInt public int getAssetsHeaderColor() { return Utils.parseColor(assetsHeaderColor); }

  public boolean isDisableFeatureNextPrevious() {
    return disableFeatureNextPrevious != null && disableFeatureNextPrevious;
  }

  public boolean isShowSeasonEpisodeNum() { return showSeasonEpisodeNum != null && showSeasonEpisodeNum; }

  public boolean isGeneralShowDetails() { return generalShowDetails != null && generalShowDetails; }

  public boolean isGeneralShowMinimalDetails() { return generalShowMinimalDetails != null && generalShowMinimalDetails; }

  public boolean isItalicContentFontsEnabled() { return italicContentFontsEnabled != null && italicContentFontsEnabled; }

  public boolean isButtonTextShadowEnabled() { return buttonTextShadowEnabled != null && buttonTextShadowEnabled; }

  public float getElementsCornerRadiusRatio() { return elementsCornerRadiusRatio != null? elementsCornerRadiusRatio : 0; }

  public boolean isDisableContentImageShadows() { return disableContentImageShadows != null && disableContentImageShadows; }

  public boolean isForceUppercaseRowTitles() { return forceUppercaseRowTitles != null && forceUppercaseRowTitles; }

  public boolean isContentDetailsDisableProgressBar() { return contentDetailsDisableProgressBar != null && contentDetailsDisableProgressBar; }

  public boolean isContentDetailsDisableSubtitle() { return contentDetailsDisableSubtitle != null && contentDetailsDisableSubtitle; }

  public boolean isVideoSmallBackButtonEnabled() {return videoSmallBackButtonEnabled != null && videoSmallBackButtonEnabled;}

  /**
   * Optional.orElse evaluates its argument first, so getAppColor() parses appColor on every call
   * even when menuIndicatorColor is set; that value is used only when the field is null.
   */
  @ColorInt public int getMenuIndicatorColor() { return Optional.ofNullable(menuIndicatorColor).map(Utils::parseColor).orElse(getAppColor()); }

  public float getFocusBorderThickness() { return focusBorderThickness != null ? focusBorderThickness : 0; }

  @ColorInt public int getFocusBorderColor() { return Utils.parseColor(focusBorderColor); }

  /**
   * Only null falls back to getTextColor(); an empty string is still handed to parseColor.
   */
  @ColorInt public int getHomeItemDetailsColor() { return homeItemDetailsColor != null ? Utils.parseColor(homeItemDetailsColor) : getTextColor(); }

  public boolean getSearchDisableStaticBack() { return searchDisableStaticBack != null && searchDisableStaticBack; }

  @ColorInt public int getNavControllerBackgroundColor() { return Utils.parseColor(navControllerBackgroundColor); }

  public boolean isShowPlaylistOverlay() {return showPlaylistOverlay != null && showPlaylistOverlay;}

  public boolean isShowAdCount() {return showAdCount != null && showAdCount;}

  /**
   * && binds tighter than ||, so this reads DEBUG_BANNER > 0 || (bannerEnabled set && isTV &&
   * bannerEnabled). Example: on a phone with banner_enabled true and DEBUG_BANNER 0 it returns
   * false; any positive DEBUG_BANNER returns true on every device.
   */
  public boolean isBannerEnabled() {
    return Common.DEBUG_BANNER > 0 || bannerEnabled != null && Common.isTV() && bannerEnabled;
  }

  /**
   * Unlike isBannerEnabled, there is no TV check, so a configured true applies on every device.
   */
  public boolean isBannerGradientEnabled() {
    return Common.DEBUG_BANNER > 0 || bannerGradientEnabled != null && bannerGradientEnabled;
  }

  /**
   * With a positive DEBUG_BANNER, the counter itself becomes the height (2 gives 2.0); otherwise
   * the configured height, or 0 when unset. The value is not converted from dp.
   */
  public float getBannerHeight() {
    return Common.DEBUG_BANNER > 0 ? Common.DEBUG_BANNER : bannerHeight != null ? bannerHeight : 0;
  }

  /**
   * Returns 0 both when DEBUG_BANNER is positive and when no colour is set, so a configured colour
   * is ignored while the debug counter is on.
   */
  @ColorInt public int getBannerBackgroundColor() {
    return Common.DEBUG_BANNER <= 0 && bannerBackgroundColor != null ? Utils
        .parseColor(bannerBackgroundColor) : 0;
  }

  /**
   * When unset, the text colour passed through Utils.adjustAlpha with 0.1 is used; since orElse is
   * eager, that fallback is computed on every call.
   */
  @ColorInt public int getPostBackgroundColor() { return Optional.ofNullable(postBackgroundColor).map(Utils::parseColor).orElse(Utils.adjustAlpha(getTextColor(), 0.1F)); }

  /**
   * postSpacing is converted from dp when set; otherwise the edge margin in pixels is reused,
   * which is 1 px when edgeMargin is also unset.
   */
  public int getPostSpacingPx() { return Optional.ofNullable(postSpacing).map(Utils::convertDpToPixels).orElse(getEdgeMarginPx()); }

  /**
   * A missing value defaults to 50, not to 0 as most numeric getters here do.
   */
  public float getUserImagePercentRadius() { return userImagePercentRadius != null ? userImagePercentRadius : 50; }

  /**
   * One of the few flags that defaults to true when unset, so only an explicit false turns it off;
   * isCategoryColorStripeEnabled follows the same rule.
   */
  public boolean isPostReactionsBarEnabled() { return postReactionsBarEnabled != null ? postReactionsBarEnabled : true; }

  /**
   * Both branches use the factor 0.1: a null field derives the colour from getTextColor() through
   * adjustAlpha, while a set field goes through parseColorWithAlpha with the same factor.
   */
  @ColorInt public int getFeedCellPackageDetailsColor() {
    return feedCellPackageDetailsColor == null ? Utils.adjustAlpha(getTextColor(),0.1F) :
        Utils.parseColorWithAlpha(feedCellPackageDetailsColor, 0.1F);
  }

  @ColorInt public int getFeedCellPackageDetailsFontColor() {
    return Optional.ofNullable(feedCellPackageDetailsFontColor).map(Utils::parseColor)
        .orElse(getTextColor());
  }

  /**
   * The debug thresholds differ: a DEBUG_COLUMN of 1 forces header arrows on but leaves pager
   * control to its setting, while 2 or more forces both on.
   */
  public boolean isPagerHeaderArrowEnabled() { return Common.DEBUG_COLUMN > 0 || pagerHeaderArrowEnabled != null && pagerHeaderArrowEnabled; }

  public boolean isPagerControlEnabled() { return Common.DEBUG_COLUMN > 1 || pagerControlEnabled != null && pagerControlEnabled; }

  /**
   * Uses the same isEmpty guard and 0x88000000 default as getMenuBackgroundColor.
   */
  @ColorInt public int getPagerHeaderColor() {
    return TextUtils.isEmpty(pagerHeaderColor) ? 0x88000000: Utils.parseColor(pagerHeaderColor); }

  @ColorInt public int getPostStatusAttributeColor() {
    return  Optional.ofNullable(postStatusAttributeColor).map(Utils::parseColor)
        .orElse(getAppColor()); }

  public int getCategorySpacing() { return categorySpacing != null ? categorySpacing : 0; }

  public boolean isCategoryColorStripeEnabled() { return categoryColorStripeEnabled != null ? categoryColorStripeEnabled : true; }

  /**
   * A null or empty value falls back to the app colour; getNavStripeHeightPx below likewise falls
   * back to getDividerHeightPx(), which is 0 when dividerHeight is also unset.
   */
  @ColorInt public int getNavStripeColor() { return TextUtils.isEmpty(navStripeColor)?
      getAppColor() : Utils.parseColor(navStripeColor);  }

  public int getNavStripeHeightPx() { return Optional.ofNullable(navStripeHeight)
      .map(Utils::convertDpToPixels).orElse(getDividerHeightPx()); }

  public boolean isEnableQuickPost() { return enableQuickPost != null && enableQuickPost; }

  /**
   * Picks by device, checking TV first: TV reads the _tv field, otherwise landscape reads the
   * _tablet field, otherwise the plain field. A missing value in the chosen branch gives 0 and
   * does not fall back to another branch. Example: on a landscape non-TV device with only
   * collection_items_per_row_poster set, this returns 0.
   */
  public float getCollectionItemsPerRowPoster() {
    return Common.isTV() ? collectionItemsPerRowPosterTv != null ? collectionItemsPerRowPosterTv : 0
        : Common.isLandscapeOrientation() ? collectionItemsPerRowPosterTablet != null ?
            collectionItemsPerRowPosterTablet : 0
            : collectionItemsPerRowPoster != null ? collectionItemsPerRowPoster : 0;
  }

  /**
   * Same TV, then landscape, then default selection as getCollectionItemsPerRowPoster, with the
   * same 0 for a missing value in the chosen branch.
   */
  public float getCollectionItemsPerRowStandard() {
    return Common.isTV() ? collectionItemsPerRowStandardTv != null ? collectionItemsPerRowStandardTv : 0
        : Common.isLandscapeOrientation() ? collectionItemsPerRowStandardTablet != null ?
            collectionItemsPerRowStandardTablet : 0
            : collectionItemsPerRowStandard != null ? collectionItemsPerRowStandard : 0;
  }

  public float getCollectionItemsPerRowSquare() {
    return Common.isTV() ? collectionItemsPerRowSquareTv != null ? collectionItemsPerRowSquareTv : 0
        : Common.isLandscapeOrientation() ? collectionItemsPerRowSquareTablet != null ?
            collectionItemsPerRowSquareTablet : 0
            : collectionItemsPerRowSquare != null ? collectionItemsPerRowSquare : 0;
  }

  public float getCollectionItemsPerRowWidescreen() {
    return Common.isTV() ? collectionItemsPerRowWidescreenTv != null ? collectionItemsPerRowWidescreenTv : 0
        : Common.isLandscapeOrientation() ? collectionItemsPerRowWidescreenTablet != null ?
            collectionItemsPerRowWidescreenTablet : 0
            : collectionItemsPerRowWidescreen != null ? collectionItemsPerRowWidescreen : 0;
  }

  public int getCollectionMarginPx() {
    return collectionMargin != null ? Utils.convertDpToPixels(collectionMargin) : 0;
  }

  @ColorInt public int getPagerHeaderBackgroundColor() {
    return Utils.parseColor(pagerHeaderBackgroundColor);
  }

  public boolean isPagerForceUppercaseTitles() {
    return pagerForceUppercaseTitles != null && pagerForceUppercaseTitles;
  }

  /**
   * Takes appPagerTitleFontSize when set, otherwise getAppSecondaryFontSize(), parses the chosen
   * string as a decimal integer and converts it from dp. Integer.parseInt throws
   * NumberFormatException when that string is null or not a whole number: "14" works, "14.5"
   * throws.
   */
  public int getAppPagerTitleFontSizePx() {
    return Utils.convertDpToPixels(Integer.parseInt(appPagerTitleFontSize != null ? appPagerTitleFontSize : getAppSecondaryFontSize()));
  }

  public boolean isPagerHeaderHighlightBarEnabled() { return pagerHeaderHighlightBarEnabled != null && pagerHeaderHighlightBarEnabled; }

  public boolean isContentDetailViewAllBorderEnabled() {
    return contentDetailViewAllBorderEnabled != null && contentDetailViewAllBorderEnabled;
  }

  public boolean isContentDetailsAsViewAllEnabled() {
    return contentDetailsAsViewAllEnabled != null && contentDetailsAsViewAllEnabled;
  }

  public boolean playerHideControls() {
    return playerHideControls != null && playerHideControls;
  }

  /**
   * Uses getAppSecondaryColor() when the field is null or empty.
   */
  @ColorInt public int getFeedCellPackageDetailsTextColor() {
    return TextUtils.isEmpty(feedCellPackageDetailsTextColor) ? getAppSecondaryColor() : Utils.parseColor(feedCellPackageDetailsTextColor);
  }

  @ColorInt public int getPagerHeaderTextColor() {
    return TextUtils.isEmpty(pagerHeaderTextColor) ? getTextColor() : Utils.parseColor(pagerHeaderTextColor);
  }

  /**
   * A missing dimmed colour is derived from getTextColor() through adjustAlpha with 0.5.
   */
  @ColorInt public int getPagerHeaderDimmedTextColor() {
    return TextUtils.isEmpty(pagerHeaderDimmedTextColor) ? Utils.adjustAlpha(getTextColor(), 0.5F) : Utils.parseColor(pagerHeaderDimmedTextColor);
  }

  /**
   * A null or empty value gives Color.TRANSPARENT instead of going to parseColor.
   */
  @ColorInt public int getPagerHeaderDividerColor() {
    return TextUtils.isEmpty(pagerHeaderDividerColor) ? Color.TRANSPARENT : Utils.parseColor(pagerHeaderDividerColor);
  }

  /**
   * Returned as a raw integer, 0 when unset, with no dp conversion.
   */
  public int getPagerHeaderDividerHeight() {
    return pagerHeaderDividerHeight != null ? pagerHeaderDividerHeight : 0;
  }

  public boolean disableFinishViewSuggestions() {
    return disableFinishViewSuggestions != null && disableFinishViewSuggestions;
  }

  public boolean showResultsPollStateOverlay() {
    return showResultsPollStateOverlay != null && showResultsPollStateOverlay;
  }

  public int getEmphasizedTextUnderlineThicknessPx() {
    return emphasizedTextUnderlineThickness == null ? 0 : Utils.convertDpToPixels(emphasizedTextUnderlineThickness);
  }

  public boolean isCollectionCellDetailsEnabled() {
    return collectionCellDetailsEnabled != null && collectionCellDetailsEnabled;
  }

  public boolean isGamificationStateOverlayEnabled() {
    return gamificationStateOverlayEnabled != null && gamificationStateOverlayEnabled;
  }

  @ColorInt public int getPagerHeaderShadowColor() {
    return Utils.parseColor(pagerHeaderShadowColor);
  }

  /**
   * Reads the same homeRowTitleColor field as getHomeRowTitleFontColor, but parses it and falls
   * back to getTextColor() when it is null.
   */
  @ColorInt public int getHomeRowTitleColor() { return homeRowTitleColor != null ? Utils.parseColor(homeRowTitleColor) : getTextColor(); }

  public boolean isMenuTitleEnabled() {
    return menuTitleEnabled != null && menuTitleEnabled;
  }

  public boolean isLeaderboardShowRank() { return leaderboardShowRank != null && leaderboardShowRank; }

  public boolean isLeaderboardShowLevel() { return leaderboardShowLevel != null && leaderboardShowLevel; }

  /**
   * This and the other calls to the two-argument parseColor pass the fallback as an argument,
   * which Java evaluates before the call; for getStatsBackgroundColor that means
   * getMenuBackgroundColor() runs every time, even when statsBackgroundColor is set.
   */
  @ColorInt public int getMessageHeaderBackgroundColor() { return Utils.parseColor(messageHeaderBackgroundColor, Color.WHITE); }

  @ColorInt public int getMessageOptionsBackgroundColor() { return Utils.parseColor(messageOptionsBackgroundColor, Utils.adjustAlpha(getAppColor(), 0.6F)); }

  @ColorInt public int getStatsBackgroundColor() { return Utils.parseColor(statsBackgroundColor, getMenuBackgroundColor()); }

  public boolean isStatsHeaderLevelNameDisabled() { return statsHeaderLevelNameDisabled != null && statsHeaderLevelNameDisabled; }

  public boolean isStatsHeaderProgressDetailsEnabled() { return statsHeaderProgressDetailsEnabled != null && statsHeaderProgressDetailsEnabled; }

  @ColorInt public int getContentHeaderBackgroundColor() { return Utils.parseColor(contentHeaderBackgroundColor); }

  @ColorInt public int getEmptyControllerIndicatorColor() { return Utils.parseColor(emptyControllerIndicatorColor, getTextColor()); }

  /**
   * Tries messageTextColor, then the menu cell text colour string, and parses the first non-null
   * one; with both null the result is Color.TRANSPARENT. The supplier given to or runs only when
   * messageTextColor is null. Example: messageTextColor unset and menu_cell_text_color set gives
   * the parsed menu cell colour.
   */
  @ColorInt public int getMessageTextColor() {
    return Optional.ofNullable(messageTextColor).or(() -> Optional.ofNullable(getMenuCellTextColor()))
        .map(Utils::parseColor).orElse(Color.TRANSPARENT);
  }

  public boolean isBufferingIndicatorEnabled() { return bufferingIndicatorEnabled != null && bufferingIndicatorEnabled; }

  /**
   * Same two-step chain as getMessageTextColor, starting from productTextColor, with
   * Color.TRANSPARENT when both strings are null.
   */
  @ColorInt public int getProductTextColor() {
    return Optional.ofNullable(productTextColor).or(() -> Optional.ofNullable(getMenuCellTextColor()))
        .map(Utils::parseColor).orElse(Color.TRANSPARENT);
  }

  public boolean isStatsDividersEnabled() { return statsDividersEnabled != null && statsDividersEnabled; }

  /**
   * Returned as a raw count, 0 when unset.
   */
  public int getCuesHelpOverlayShowCount() {
    return cuesHelpOverlayShowCount != null ? cuesHelpOverlayShowCount : 0;
  }

  public boolean isContentBorderEnabled() {
    return false;
  }
}
