/*
 * Gathers static helpers for the UI layer: MD5 hex hashing, duration text, unit conversion,
 * name-based resource lookup, color parsing and alpha changes, font application, span building for
 * post details, link normalization, tolerant number parsing, and JSON round-trip copies. Most
 * methods hold no state of their own. Many read global state at call time: Resources.getSystem(),
 * App.getInstance(), App.graph() and ConfigurationManager.getTheme(), so their results follow
 * whatever those return at that moment. Color parsing branches on
 * Common.IS_USE_RRGGBBAA_COLOR_SCHEME. Gamification progress chains parseIntValue, parseLongValue
 * and calculateProgress.
 */
package com.prinorix.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.graphics.ColorUtils;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.TextView;

import com.prinorix.app.App;
import com.prinorix.app.Common;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.row.Gamification;
import com.prinorix.entity.row.Level;
import com.prinorix.entity.social.Comment;
import com.prinorix.entity.social.Link;
import com.prinorix.entity.social.Post;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.network.parser.GsonFactory;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import java8.util.Optional;

import okio.ByteString;

import timber.log.Timber;

public class Utils {

  /**
   * Returns the MD5 hash of the given string as hex, or the string itself if hashing fails.
   */
  public static String stringFromMD5(String hash) {

    // Starts as the input so that, if either caught exception is thrown, the caller gets the
    // original string back unhashed.
    String myMD5Hash = hash;

    try {
      MessageDigest messageDigest = MessageDigest.getInstance("MD5");
      final byte[] resultByte = messageDigest.digest(hash.getBytes("UTF-8"));
      // The 16-byte digest becomes 32 lowercase hex characters.
      myMD5Hash = ByteString.of(resultByte).hex();

    } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    return myMD5Hash;
  }

  //----------------------------------
  // TIME FORMATTING
  //----------------------------------
  public static String stringForTime(int seconds) {

    StringBuilder formatBuilder = new StringBuilder();
    // The Formatter writes into formatBuilder, so format(...).toString() returns the builder's
    // contents; the output matches TimeUtils.formatElapsedTime, with the default locale passed
    // explicitly.
    Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());

    int sec = seconds % 60;
    int min = seconds / 60 % 60;
    int hours = seconds / 3600;

    formatBuilder.setLength(0);

    if (hours > 0) {
      return formatter.format("%d:%02d:%02d", hours, min, sec).toString();

    } else {
      return formatter.format("%d:%02d", min, sec).toString();
    }
  }


  @TargetApi(17)
  public static boolean isAirplaneModeOn(final Context context) {
    // Falls back to 0 if the setting is absent; any nonzero value counts as on. Settings.Global
    // exists from API 17, hence the annotation.
    return Settings.Global.getInt(
            context.getContentResolver(),
            Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
  }

  //--------------------------------------------------
  // CONVERSION TOOLS
  // Density Independent Pixel to pixels converters.
  //--------------------------------------------------

  /**
   * Converts pixels to sp.
   */
  public static float pixelsToSp(float px) {
    // scaledDensity includes the user's font scale; for example, 30 px at a scaledDensity of 3.0
    // gives 10 sp.
    float scaledDensity = Resources.getSystem().getDisplayMetrics().scaledDensity;
    return px / scaledDensity;
  }

  /**
   * Converts sp to pixels.
   */
  public static int spToPixels(float dp) {
    // The cast truncates: 10 sp at a scale of 2.625 gives 26.25, returned as 26.
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, dp, Resources.getSystem().getDisplayMetrics());
  }

  /**
   * Converts dips to pixels.
   */
  public static int convertDpToPixels(float dp) {
    // Zero short-circuits; any other value is converted and truncated as in spToPixels.
    if (dp == 0)
      return 0;
    else
      return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
  }

  public static int getFocusBorderThickness() {
    // The theme value is a percent of screen width; if no theme is present or it yields no value,
    // the chain is empty and 0 is returned.
    return ConfigurationManager.getTheme()
            .map(Theme::getFocusBorderThickness)
            .map(Utils::percentFromScreenWidth)
            .orElse(0);
  }

  public static int percentFromScreenWidth(float percent) {
    // Example: a width of 1920 and a percent of 0.5 give 9.6, truncated to 9.
    double screenSize = App.getInstance().getDeviceSize().x;
    return (int) (screenSize * (percent / 100.0));
  }

  public static int percentFromScreenHeight(float percent) {
    double screenSize = App.getInstance().getDeviceSize().y;
    return (int) (screenSize * (percent / 100.0));
  }

  /**
   * Converts points to pixels: the value is scaled by half the screen density and then
   * converted from dp to px.
   */
  public static int pointToPixels(float dps) {
    final float REAL_SCALING_DENSITY = 2;
    // The density is applied twice, once halved here and once inside applyDimension. Example: at
    // density 3.0, 10 points become 15 dp and then 45 px.
    float density = Resources.getSystem().getDisplayMetrics().density / REAL_SCALING_DENSITY;
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (dps * density), Resources.getSystem().getDisplayMetrics());
  }

  //--------------------------------------------------
  // RESOURCE TOOLS
  // Methods for getting resources by the String name.
  //--------------------------------------------------

  public static
  @DrawableRes
  int getDrawableResId(@Nullable Context context, @Nullable String name) {
    // Stays 0 when the context or name is missing, and getIdentifier also returns 0 when no
    // drawable has that name.
    int result = 0;
    if (context != null && !TextUtils.isEmpty(name)) {
      result = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
    return result;
  }

  @Nullable
  public static Drawable getDrawableByName(@Nullable Context context, @Nullable String name) {
    if (context != null && !TextUtils.isEmpty(name)) {
      int resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
      if (resId != 0) {
        // Context.getDrawable exists from Lollipop; older releases go through the deprecated
        // Resources overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          return context.getDrawable(resId);
        } else {
          //noinspection deprecation
          return context.getResources().getDrawable(resId);
        }
      }
    }
    return null;
  }

  public static
  @StringRes
  int getStringResId(@Nullable Context context, @Nullable String name) {
    int id = 0;
    if (context != null && !TextUtils.isEmpty(name)) {
      id = context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
    return id;
  }

  /**
   * Getter for the resource string. If the string does not exist, the string will be returned minus the "::"
   */
  public static String getStringByName(@Nullable Context context, @Nullable String name) {
    if (context != null && !TextUtils.isEmpty(name)) {
      // A name containing "::" is treated as a string-resource key: the markers are stripped and
      // the key is looked up, with the stripped text as the fallback. For example, "::home_title"
      // looks up home_title. A name without "::" is returned as is.
      if (!TextUtils.isEmpty(name) && name.contains("::")) {
        String homeName = name.replaceAll("::", "");
        int id = getStringResId(context, homeName);
        return (id == 0 ? homeName : context.getString(id));
      } else if (!TextUtils.isEmpty(name)) {
        return name.replaceAll("::", "");
      } else {
        return "";
      }
    } else {
      return "";
    }
  }

  public static void setBackground(@NonNull Context context, @NonNull View view, @NonNull String background) {

    // A blank or whitespace-only string clears the view to transparent.
    if (background.trim().length() == 0) {
      view.setBackgroundColor(Color.TRANSPARENT);
    } else {

      Drawable drawableToAdd1;
      Drawable drawableToAdd2;

      // Hex strings go through parseColor, so they follow the RRGGBBAA flag; each layer gets its
      // own ColorDrawable.
      if (background.startsWith("#")) {
        drawableToAdd1 = new ColorDrawable(Utils.parseColor(background));
        drawableToAdd2 = new ColorDrawable(Utils.parseColor(background));

      } else {
        drawableToAdd1 = Utils.getDrawableByName(context, background);
        if (drawableToAdd1 == null) {
          view.setBackgroundColor(Color.TRANSPARENT);
          return;
        }
        // The second layer is a mutated copy built from the constant state, so changes to one
        // layer do not reach the other.
        drawableToAdd2 = drawableToAdd1.getConstantState().newDrawable().mutate();
      }

      // Both layers hold the same background, so the view looks unchanged until a layer is
      // replaced or a transition is run.
      TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{drawableToAdd1, drawableToAdd2});

      view.setBackground(transitionDrawable);
    }
  }

  //--------------------------------------------------
  // COLOR TOOLS
  // Methods for getting color and handling.
  //--------------------------------------------------

  @ColorInt
  public static int parseColor(@Nullable String colorStr) {
    // Empty or null input gives 0, which is fully transparent black.
    if (TextUtils.isEmpty(colorStr))
      return 0;
    // When the flag is set, the string is read with alpha last (RRGGBBAA) instead of Android's
    // #AARRGGBB.
    if (Common.IS_USE_RRGGBBAA_COLOR_SCHEME)
      return parseRGBAColor(colorStr);
    return Color.parseColor(colorStr);
  }

  @ColorInt
  public static int parseColor(@Nullable String colorStr, @ColorInt int defaultColor) {
    // The default applies only to empty input; a malformed string still throws from the parser.
    if (TextUtils.isEmpty(colorStr))
      return defaultColor;
    if (Common.IS_USE_RRGGBBAA_COLOR_SCHEME)
      return parseRGBAColor(colorStr);
    return Color.parseColor(colorStr);
  }

  @ColorInt
  public static int parseRGBAColor(@NonNull String string) {
    // Every "#" is removed, wherever it occurs.
    string = string.trim().replaceAll("#", "");
    int color = 0;

    // The string is parsed before its length is checked, so any non-hex character throws
    // NumberFormatException.
    long hex = Long.parseLong(string, 16);

    if (string.length() > 8)
      string = string.substring(0, 8);

    switch (string.length()) {
      case 8: // RRGGBBAA
        // Example: "FF000080" gives alpha 0x80 (taken from the last byte), red 0xFF, and green and
        // blue 0, which is half-transparent red.
        color = Color.argb((int) (hex & 0xff), (int) (hex >> 24) & 0xff, (int)(hex >> 16) & 0xff, (int)(hex >> 8) & 0xff);
        break;

      case 6: // RRGGBB
        color = Color.rgb((int)(hex >> 16) & 0xff, (int)(hex >> 8) & 0xff, (int) hex & 0xff);
        break;

      case 3: // RGB
        // Multiplying each nibble by 0x11 repeats the digit: "F80" gives 0xFF, 0x88 and 0x00.
        color = Color.rgb((int) ((hex & 0xf00) >> 8) * 0x11, (int) ((hex & 0xf0) / 0x10L) * 0x11, (int) (hex % 0x10L * 0x11));
        break;

      default:
        // Any other length, such as 4, 5 or 7, is rejected.
        throw new IllegalArgumentException("Unknown color");
    }

    return color;
  }

  @ColorInt
  public static int parseColorWithAlpha(@Nullable String hexColor, @FloatRange(from = 0.0, to = 1.0) float alpha) {
    if (TextUtils.isEmpty(hexColor)) {
      return 0;
    }
    // Only six digits are accepted after "#" is stripped. Color.parseColor receives the original
    // string, which needs its leading "#" to be read as hex.
    if (hexColor.trim().replaceAll("#", "").length() == 6) {

      int r, g, b, a;

      // Rounds to the nearest step: an alpha of 0.5 gives 127.5, which becomes 128.
      a = Math.round(255f * alpha);
      int mColor = Color.parseColor(hexColor);

      r = Color.red(mColor);
      g = Color.green(mColor);
      b = Color.blue(mColor);

      return Color.argb(a, r, g, b);

    } else {
      throw new IllegalArgumentException("Unknown color: " + hexColor + ". Supported format are: #RRGGBB");
    }
  }

  @ColorInt
  public static int adjustAlpha(@ColorInt int color, float factor) {
    // Scales the existing alpha instead of replacing it: 200 × 0.5 gives 100.
    int alpha = Math.round(Color.alpha(color) * factor);
    int red = Color.red(color);
    int green = Color.green(color);
    int blue = Color.blue(color);
    return Color.argb(alpha, red, green, blue);
  }

  @ColorInt
  public static int replaceAlpha(@ColorInt int color, @FloatRange(from = 0.0, to = 1.0) float alpha) {
    // Replaces the alpha outright and truncates, unlike parseColorWithAlpha's rounding: 0.5 gives
    // 127.
    int alphaInt = (int) (255f * alpha);
    int red = Color.red(color);
    int green = Color.green(color);
    int blue = Color.blue(color);
    return Color.argb(alphaInt, red, green, blue);
  }

  public static boolean isDark(int color) {
    // Luminance runs from 0 to 1; pure red is about 0.21, so it counts as dark.
    return ColorUtils.calculateLuminance(color) < 0.5;
  }

  //--------------------------------------------------
  // RENDER SCRIPT
  //--------------------------------------------------

  /**
   * Blur is currently always disabled.
   */
  public static boolean isEnabledBlur() {
    isSupportRenderScript();
    return false;
  }

  private static boolean isSupportRenderScript() {
    List<String> cpuInfo = new ArrayList<>();
    // Before Lollipop only the primary ABI is reported; later releases list every supported ABI.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      cpuInfo.add(Build.CPU_ABI);
    } else {
      Collections.addAll(cpuInfo, Build.SUPPORTED_ABIS);
    }
    return (cpuInfo.contains("x86") || cpuInfo.contains("x86_64") || cpuInfo.contains("mips") || cpuInfo.contains("arm64-v8a") || cpuInfo.contains("armeabi-v7a"));
  }

  //--------------------------------------------------
  // START ACTIVITY
  //--------------------------------------------------

  public static void startActivity(@NonNull final Context context, final Intent intent) {
    // A context that is not an Activity can only start an activity with FLAG_ACTIVITY_NEW_TASK.
    // The flag is added to the caller's own intent object.
    if (!(context instanceof Activity) && intent != null) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    if (context != null && intent != null) {

      try {
        context.startActivity(intent);
      } catch (ActivityNotFoundException e) {
        Timber.tag("Activity").e("Unable to Start Activity");
      }
    }
  }


  public static int getStatusBarHeight() {
    int statusBarHeight = 0;
    // Looks up the framework dimension by name; if it is not found, the height stays 0.
    int resourceId = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android");
    if (resourceId > 0) {
      statusBarHeight = Resources.getSystem().getDimensionPixelSize(resourceId);
    }
    return statusBarHeight;
  }

  /**
   * Apply CODES Font and Theme to a given TextView.
   *
   * @param textView - The TextView to apply the font to.
   * @param font     - The CODES Font to set.
   * @param color    - The color to set to the TextView.
   */
  public static void applyFont(TextView textView, FontManager.Font font, @ColorInt int color) {
    textView.setTypeface(font.getTypeFace());
    // setTextSize(float) reads the font's size as sp.
    textView.setTextSize(font.getSize());
    textView.setTextColor(color);
  }

  /**
   * Apply CODES Font and Theme to a given TextView using the Font's native font color.
   *
   * @param textView - The TextView to apply the font to.
   * @param font     - The CODES Font to set.
   */
  public static void applyFont(TextView textView, FontManager.Font font) {
    // Unlike the three-argument overload, a null view or font makes this a no-op.
    if (textView != null && font != null) {
      textView.setTypeface(font.getTypeFace());
      textView.setTextSize(font.getSize());
      textView.setTextColor(font.getColor());
    }
  }

  /**
   * Apply CODES Font and Theme to a given TextView using the Font's native font color.
   *
   * @param textView - The TextView to apply the font to.
   * @param font     - The CODES Font to set.
   * @param pxSize   - The size to set the font -- in sp
   */
  public static void applyFontWithSize(TextView textView, FontManager.Font font, int pxSize) {
    if (textView != null && font != null) {
      textView.setTypeface(font.getTypeFace());
      // Passed straight to setTextSize, so despite the parameter name the number is read as sp.
      textView.setTextSize(pxSize);
      textView.setTextColor(font.getColor());
    }
  }




  @NonNull
  public static String convertAllWordsToUpperCase(String string) {

    try {

      // Splitting on single spaces leaves empty tokens between repeated spaces. These are skipped,
      // so runs of spaces collapse, and any non-empty result ends with a space: "hello  world"
      // becomes "Hello World ".
      String words[] = string.split(" ");
      StringBuilder ret = new StringBuilder();

      for (String word : words) {

        if (word != null && word.length() > 0) {

          char first = word.charAt(0);
          String firstUpper = String.valueOf(first).toUpperCase();
          ret.append(firstUpper);
          ret.append(word.substring(1));
          ret.append(" ");
        }
      }
      return (ret.toString());

    } catch (StringIndexOutOfBoundsException ex) {
      return string;
    }
  }

  /**
   * Launches the keyboard to type while a given view is focused.
   *
   * @param view - the given view that is type-able.
   */
  public static void showKeyboard(View view) {
    InputMethodManager inputMgr = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    // This toggles rather than forcing the keyboard open, so calling it while the keyboard is
    // showing can hide it.
    inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
  }

  /**
   * Hides the soft keyboard. Get's its association with the InputMethodManager. Then gets the
   * view's windowToken for the InputMethodManager to know where to hide.
   *
   * @param view - The view the is focused and triggered the keyboard to be launched.
   */
  public static void hideKeyboard(View view) {
    InputMethodManager inputMgr = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    inputMgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
  }

  /**
   * Make a SpannableStringBuilder with the details of the post's first package: its title and
   * description (or, for links, the link's host and title), each in its own typeface and size,
   * all colored with the theme's details text color.
   */
  public static SpannableStringBuilder makeSpannableDetailsText(Post post) {

    final FontManager.Font primary = App.graph().fontManager().getPrimaryFont();
    final FontManager.Font secondary = App.graph().fontManager().getSecondaryFont();

    // The primary size is scaled up by 25% and the secondary size down by 20% before dp-to-px
    // conversion; a primary size of 16 becomes 20 dp.
    int primarySize = Utils.convertDpToPixels(primary.getSize() * 1.25F);
    int secondarySize = Utils.convertDpToPixels(secondary.getSize() * 0.8F);

    SpannableStringBuilder stringBuilder = new SpannableStringBuilder();

    // Only the first package is used. With no usable package the builder stays empty, and the
    // color span below covers zero characters.
    if (post != null
            && post.getPackages().size() > 0
            && post.getPackages().get(0) != null) {

      CODESContentObject co = post.getPackages().get(0);

      // Types not listed in the switch add no text.
      switch (co.getType()) {
        case VIDEO:
        case COLLECTION:
        case SHOW:
        case PLAYLIST:
        case BOOK:
        case IMAGE:

          if (!TextUtils.isEmpty(co.getName())) {
            applySpannable(stringBuilder, co.getName() + "\n",
                    primary.getTypeFace(),
                    primarySize);
          }

          // For media types, the brief is preferred over the description; only one of the two is
          // appended.
          if (!TextUtils.isEmpty(co.getBrief())) {
            applySpannable(stringBuilder, co.getBrief(),
                    secondary.getTypeFace(),
                    secondarySize);

          } else if (!TextUtils.isEmpty(co.getDescription())) {
            applySpannable(stringBuilder, co.getDescription(),
                    secondary.getTypeFace(),
                    secondarySize);
          }
          break;


        case LINK:

          // The cast assumes every LINK package is a Link; any other object throws
          // ClassCastException here.
          Link link = (Link) co;

          // The host goes first, on its own line, in the secondary font.
          if (!TextUtils.isEmpty(link.getLinkUrl())) {
            Uri uri = Uri.parse(link.getLinkUrl());
            if (uri != null && !TextUtils.isEmpty(uri.getAuthority())) {
              applySpannable(stringBuilder, uri.getAuthority() + "\n",
                      secondary.getTypeFace(),
                      secondarySize);
            }
          }

          // The link title is chosen in order: name, then description, then brief.
          String text = link.getName();
          if (!TextUtils.isEmpty(co.getName())) {
            text = co.getName();

          } else if (!TextUtils.isEmpty(co.getDescription())) {
            text = co.getDescription();

          } else if (!TextUtils.isEmpty(co.getBrief())) {
            text = co.getBrief();
          }

          if (!TextUtils.isEmpty(text)) {
            applySpannable(stringBuilder, text,
                    primary.getTypeFace(),
                    primarySize);
          }
          break;
      }
    }

    int color = ConfigurationManager.getTheme()
            .map(Theme::getFeedCellPackageDetailsTextColor)
            .orElse(0);

    // Applied last, so a single span colors every segment appended above; with no theme the color
    // is 0, which is transparent.
    stringBuilder.setSpan(new ForegroundColorSpan(color), 0, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    return stringBuilder;
  }

  private static void applySpannable(SpannableStringBuilder sb, String styledStr, Typeface typeface, int textSize) {

    // Records the start position so both spans cover only the newly appended text.
    int prevLength = sb.length();
    sb.append(styledStr);

    AbsoluteSizeSpan mSpan = new AbsoluteSizeSpan(textSize);

    sb.setSpan(mSpan, prevLength, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    sb.setSpan(new CustomTypeFaceSpan(typeface), prevLength, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
  }

  public static String validateLink(String link) {

    if (TextUtils.isEmpty(link)) {
      Timber.w("Can't generate preview for empty link");
      return null;
    }

    if (!URLUtil.isNetworkUrl(link)) {
      link = "http://" + link;
    }

    // If the URL still does not match, ".com" is appended as a second attempt before giving up.
    if (!Patterns.WEB_URL.matcher(link).matches()) {
      String com = link + ".com";
      if(!Patterns.WEB_URL.matcher(com).matches()) {
        Timber.w("Can't generate preview for link %1$s with .com", link);
        return null;
      } else {
        link = com;
      }
    }

    String authority = Uri.parse(link).getAuthority();
    if (TextUtils.isEmpty(authority)) {
      Timber.w("Can't generate preview for link %1$s", link);
      return null;
    }

    if (!authority.startsWith("www")) {
      link = Uri.parse(link).buildUpon().authority("www." + authority).toString();
    }

    return link;
  }

  public static int parseIntValue(final String value, final int def) {
    int result = def;
    // isDigitsOnly rejects signs, so a negative number returns the default.
    if (!TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value)) {
      result = Integer.parseInt(value);
    }
    return result;
  }

  public static long parseLongValue(final String value, final long def) {
    long result = def;
    if (!TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value)) {
      result = Long.parseLong(value);
    }
    return result;
  }

  public static float parseFloatValue(final String value, final float def) {
    float result = def;
    if (!TextUtils.isEmpty(value)) {
      try {
        // Unlike the int and long versions, signs and decimals are accepted; a parse failure is
        // logged and the default kept.
        result = Float.parseFloat(value);
      } catch (NumberFormatException e) {
        Timber.e("Error parsing float: %s", value);
      }
    }
    return result;
  }

  public static Post copy(Post post) {
    // Deep copy by a JSON round trip: the result is a new object graph holding only what this Gson
    // instance serializes and restores.
    Gson serializer = GsonFactory.createGson();
    String json = serializer.toJson(post);
    return serializer.fromJson(json, Post.class);
  }

  public static Comment copy(Comment comment) {
    Gson serializer = GsonFactory.createGson();
    String json = serializer.toJson(comment);
    return serializer.fromJson(json, Comment.class);
  }

  @Nullable
  public static String getFileExtension(String url) {
    // Spaces are encoded first so that a URL whose path contains them still yields its extension.
    return url != null ? MimeTypeMap.getFileExtensionFromUrl(url.replaceAll(" ", "%20")) : null;
  }

  private static float calculateProgress(int points, int pointsBottom, float range) {
    // Gives the fraction of the level range earned: 150 points with a bottom of 100 and a range of
    // 200 gives 0.25. Points below the bottom, or a range that is not positive, give 0.
    float result = (points - pointsBottom);
    if (result < 0.0 || range <= 0) {
      result = 0;
    } else {
      result = 1 * result / range;
    }
    return result;
  }

  public static int getProgressFromGamification (Optional<Gamification> gamification) {
    // Points and level bounds arrive as strings; a missing or non-digit value counts as 0.
    int points = gamification.map(Gamification::getPoints).map(value -> Utils.parseIntValue(value, 0)).orElse(0).intValue(); // user current points
    int pointsBottom = gamification.map(Gamification::getLevel).map(Level::getPointsBottom).map(value -> Utils.parseIntValue(value, 0)).orElse(0).intValue(); // points what you need to get for start point
    // Example: 150 points, a bottom of 100 and a top of 300 give a range of 200, a fraction of
    // 0.25 and a result of 25. The result is clamped to 0–100, and a missing level or top gives 0.
    return gamification.map(Gamification::getLevel)
            .map(Level::getPointsTop)
            .map(value -> Utils.parseLongValue(value, 0))
            .map(pointsTop -> pointsTop - pointsBottom)
            .map(range -> Utils.calculateProgress(points, pointsBottom, range))
            .map(progress -> progress < 0 ? 0 : progress)
            .map(progress -> progress > 1 ? 1 : progress)
            .map(progress -> (int)(progress * 100))
            .orElse(0);
  }


  public interface OnClickSpannableListener {
    void onClickSpannableLink(String spannText);
  }
}
