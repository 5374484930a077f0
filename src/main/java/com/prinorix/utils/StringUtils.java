/*
 * Builds and renders display text. The create* methods embed flat JSON objects
 * ({"text":…,"link":…,"style":…}) in plain or HTML text, and makeSpannable later finds each
 * object, renders the text around it with Html.fromHtml, and turns the object's text into a
 * clickable, font-styled span. Fonts and colors are read from App.graph().fontManager() while the
 * text is drawn. The remaining helpers build a video metadata line, compare and format strings and
 * numbers, and look up language names in a JSON asset that is read and parsed on every lookup.
 */
package com.prinorix.utils;

import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.prinorix.app.App;
import com.prinorix.app.Common;
import com.prinorix.entity.Video;
import com.prinorix.entity.social.HashTag;
import com.prinorix.entity.social.Link;
import com.prinorix.helpers.json.JSONArray;
import com.prinorix.helpers.json.JSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

public class StringUtils {
    /**
     * Keys and values of the inline JSON markup that makeSpannable understands; the create*
     * methods must use the same strings.
     */
    private final static String PARAM_TEXT = "text";
    private final static String PARAM_DISPLAY = "display";
    private final static String DISPLAY_DATE = "date";
    private final static String PARAM_LINK = "link";
    private final static String PARAM_WEIGHT = "weight";
    private final static String WEIGHT_BOLD = "bold";
    private final static String WEIGHT_ITALIC = "italic";
    private final static String PARAM_STYLE = "style";
    private final static String STYLE_SUBTITLE = "subtitle";
    private final static String PARAM_SIZE = "size";
    private final static String SIZE_PRIMARY = "primary";
    private final static String SIZE_SECONDARY = "secondary";
    private final static String SIZE_NAV = "nav";
    private final static String SIZE_ERROR = "error";

    public static String createHashTagBody(HashTag hashTag) {
        JSONObject name = new JSONObject();
        name.put(PARAM_TEXT, hashTag.getName());
        name.put(PARAM_LINK, "hashtag://" + hashTag.getId());

        return String.format("%1$s\n%2$s posts", name.toString(), hashTag.getChildren());
    }

    /**
     * The name becomes a bold, primary-size block and the bio follows on the next line unchanged.
     */
    public static String createBiography(String name, String bio) {
        JSONObject user = new JSONObject();
        user.put(PARAM_TEXT, name);
        user.put(PARAM_WEIGHT, WEIGHT_BOLD);
        user.put(PARAM_SIZE, SIZE_PRIMARY);

        return String.format("%1$s\n%2$s", user.toString(), bio);
    }

    public static String createCategory(String categoryName, String categoryId) {
        JSONObject category = new JSONObject();
        // The " | " prefix is part of the span text, and the subtitle style makes makeSpannable
        // use a faded primary color and the error font.
        category.put(PARAM_TEXT, " | " + categoryName);
        category.put(PARAM_LINK, "category://" + categoryId);
        category.put(PARAM_STYLE, STYLE_SUBTITLE);

        return category.toString();
    }

    public static String createRePostBody(String oldBody, String creatorName, String repostOwner){
        // repostOwner is the text being quoted; any earlier "Reposting from" trailer is cut off
        // first so nested reposts don't pile up. Example: "hi\n\n<b>Reposting from A:</b>\n\"x\""
        // becomes "hi", and the result is oldBody + "\n\n<b>Reposting from B:</b>\n\"hi\"".
        String repostBody = (repostOwner.contains("\n\n<b>Reposting from"))
                ? repostOwner.substring(0, repostOwner.indexOf("\n\n<b>Reposting from"))
                : repostOwner;

        return String.format("%1$s%2$s %3$s:</b>\n\"%4$s\"",
                oldBody,
                "\n\n<b>Reposting from",
                creatorName,
                repostBody);
    }

    public static Spanned createBodyForLinkPreview(Link link) {
        if (link == null) {
            return new SpannableString("");
        } else {
            // The host part of the link URL goes on its own line above the name only when the URL
            // has one.
            String authority = Uri.parse(link.getLinkUrl()).getAuthority();
            return makeSpannable(
                        String.format(
                                "%1$s<b>%2$s<b/>",
                                (!TextUtils.isEmpty(authority)) ? authority + "\n" : "",
                                link.getName()
                        ),
                        null,
                        Color.BLACK
                );
        }
    }

    /**
     * A null str never matches; arr itself must not be null.
     */
    public static boolean contains(String[] arr, String str){
        for (String item : arr) {
            if (str != null && str.equalsIgnoreCase(item)) {
                return true;
            }
        }
        return false;
    }

    @NonNull
    public static String capitalize(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        // Uppercases the first character and lowercases the rest, so "hELLO" becomes "Hello".
        str = String.valueOf(str.charAt(0)).toUpperCase() + str.substring(1).toLowerCase();
        return str;
    }

    public static boolean equalsIgnoreCase(@Nullable String string1, @Nullable String string2){
        // A null or blank first string always gives false, even when the second is identical;
        // otherwise a case-insensitive comparison.
        return !(string1 == null || string1.trim().length() == 0) && string1.equalsIgnoreCase(string2);
    }

    public static SpannableStringBuilder makeSpannable(String str, Utils.OnClickSpannableListener onClickSpannableListener, @ColorInt int urlColor) {
        return makeSpannable(str, 1f, urlColor, onClickSpannableListener);
    }

    /**
     * Walks every {...} block in str. For each one, the text since the previous block plus the
     * block's text is rendered as HTML and appended, the block's text is covered by a
     * ClickableSpan and a typeface span, and a space is appended. The text after the last block is
     * appended last.
     */
    public static SpannableStringBuilder makeSpannable(String str, float scaleFontSize, @ColorInt int urlColor, Utils.OnClickSpannableListener onClickSpannableListener) {
        String text = str;
        Timber.d("spannable: %s", text);
        StringBuffer sb = new StringBuffer();
        // Raw newlines would be collapsed by Html.fromHtml, so they become <br/> before matching.
        text = text.replaceAll("\n", "<br/>");
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

        // Non-greedy, so the first '}' closes a block; each block must be flat JSON with no '}'
        // inside its values.
        Matcher matcher = Pattern.compile("\\{.*?\\}").matcher(text);
        while (matcher.find()) {
            // Clearing the buffer makes appendReplacement add only the text since the previous
            // block plus this block's replacement.
            sb.setLength(0);
            final String group = matcher.group();
            JSONObject jsonObject = new JSONObject(group);
            String textBody = jsonObject.optString(PARAM_TEXT);
            final String link = jsonObject.optString(PARAM_LINK);
            final String style = jsonObject.optString(PARAM_STYLE);
            final String weight = jsonObject.optString(PARAM_WEIGHT);
            final String size = jsonObject.optString(PARAM_SIZE);

            // With "display":"date", a digits-only text is read as epoch seconds, converted to
            // milliseconds, and shown as relative time.
            if (DISPLAY_DATE.equals(jsonObject.optString(PARAM_DISPLAY))
                    && !TextUtils.isEmpty(textBody)
                    && TextUtils.isDigitsOnly(textBody)
                    ) {
                textBody = TimeUtils.formatAsTimeAgo(TimeUnit.SECONDS.toMillis(Long.parseLong(textBody)));
            }

            // quoteReplacement keeps '$' and '\' in the text from being read as group references.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(textBody));

            spannableStringBuilder.append(Html.fromHtml(sb.toString()));

            // The span covers the last textBody.length() characters, which assumes the HTML
            // rendering leaves the block's text unchanged at the end.
            final int startIndex = spannableStringBuilder.length() - textBody.length();

            spannableStringBuilder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    if (link != null && onClickSpannableListener != null) {
                        onClickSpannableListener.onClickSpannableLink(link);
                    }
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    FontManager.Font primary = App.graph().fontManager().getPrimaryFont();
                    FontManager.Font secondary = App.graph().fontManager().getSecondaryFont();
                    FontManager.Font nav = App.graph().fontManager().getNavTitleFont();
                    FontManager.Font error = App.graph().fontManager().getErrorFont();

                    if (STYLE_SUBTITLE.equals(style)) {
                        ds.setColor(Utils.adjustAlpha(primary.getColor(), 0.7f));
                    } else {
                        if (! TextUtils.isEmpty(link)) {
                            ds.setColor(urlColor);
                        } else {
                            ds.setColor(primary.getColor());
                        }
                        if (!TextUtils.isEmpty(size)) {
                            if (TextUtils.isDigitsOnly(size)) {
                                ds.setTextSize(Float.parseFloat(size));
                            } else if (SIZE_PRIMARY.equals(size)) {
                                ds.setTextSize(Utils.convertDpToPixels(primary.getSize() * scaleFontSize));
                            } else if (SIZE_SECONDARY.equals(size)) {
                                ds.setTextSize(Utils.convertDpToPixels(secondary.getSize() * scaleFontSize));
                            } else if (SIZE_NAV.equals(size)) {
                                ds.setTextSize(Utils.convertDpToPixels(nav.getSize() * scaleFontSize));
                            } else if (SIZE_ERROR.equals(size)) {
                                ds.setTextSize(Utils.convertDpToPixels(error.getSize() * scaleFontSize));
                            }
                        } else {
                            ds.setTextSize(Utils.convertDpToPixels(secondary.getSize() * scaleFontSize));
                        }
                    }
                }
            }, startIndex, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Subtitle blocks use the error font. Otherwise an empty or "bold" weight selects the
            // primary font, "italic" the primary italic font, and any other weight the secondary
            // font.
            if (STYLE_SUBTITLE.equals(style)) {
                FontManager.Font font = App.graph().fontManager().getErrorFont();
                spannableStringBuilder.setSpan(new CustomTypeFaceSpan(font),
                        startIndex,
                        spannableStringBuilder.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                FontManager.Font primaryRegular = App.graph().fontManager().getPrimaryFont();
                FontManager.Font primaryItalic = App.graph().fontManager().getPrimaryItalicFont();
                FontManager.Font secondaryRegular = App.graph().fontManager().getSecondaryFont();
                FontManager.Font custom = primaryRegular;
                if (!TextUtils.isEmpty(weight) && !WEIGHT_BOLD.equals(weight)) {
                    custom = WEIGHT_ITALIC.equals(weight) ? primaryItalic : secondaryRegular;
                }
                spannableStringBuilder.setSpan(new CustomTypeFaceSpan(custom),
                        startIndex,
                        spannableStringBuilder.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Separates each block from the text that follows it.
            spannableStringBuilder.append(" ");
        }
        sb.setLength(0);
        // Flushes everything after the last block, or the whole text when there were no blocks, as
        // HTML.
        matcher.appendTail(sb);
        spannableStringBuilder.append(Html.fromHtml(sb.toString()));
        return spannableStringBuilder;
    }

    @NonNull
    public static CharSequence getVideoMetaInfo(Video video) {
        StringBuilder builder = new StringBuilder();
        // Live videos show "LIVE" instead of a duration built by Utils.stringForTime from the
        // duration cast to int.
        if (video.isLive()) {
            builder.append("LIVE");
        } else {
            String durationTime = Utils.stringForTime((int) video.getDuration());
            builder.append(durationTime);
        }

        ArrayList<HashMap<String, Object>> originCountry = video.getOriginCountry();

        // Countries are joined with commas by Common.nameArrayToCommaString and cut to 30
        // characters, like every field after it.
        if (originCountry != null) {
            JSONArray countryJSON = new JSONArray(originCountry);
            if (countryJSON.length() > 0) {
                String country = Common.nameArrayToCommaString(countryJSON);
                builder.append(" / ");
                builder.append(Common.truncateString(country, 30));
            }
        }

        if (video.getYear()!= null && video.getYear().length() > 0) {
            builder.append(" / ");
            String year = video.getYear();
            builder.append(Common.truncateString(year, 30));
        }

        // The MPAA rating takes priority; the TV rating is shown only when there is no MPAA
        // rating.
        if (video.getMpaaRating() != null && video.getMpaaRating().length() > 0) {
            builder.append(" / ");
            String rating = video.getMpaaRating();
            builder.append(Common.truncateString(rating, 30));
        } else if (video.getTvRating() != null && video.getTvRating().length() > 0) {
            builder.append(" / ");
            String rating = video.getTvRating();
            builder.append(Common.truncateString(rating, 30));
        }

        // "(CC)" marks that the captions list is not empty.
        if (video.getCaptions() != null
                && video.getCaptions().size() > 0 ) {
            builder.append(" / (CC)");
        }
        return builder;
    }

    public static SpannableString hintWithDifferentFont(Typeface typeface, String hint) {
        SpannableString ss = new SpannableString(hint);
        // INCLUSIVE_EXCLUSIVE lets text typed at the start of the hint take the same typeface.
        ss.setSpan(new CustomTypeFaceSpan(typeface), 0, ss.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return ss;
    }

    public static String formattedAsNumber(int number) {
        // Applies the default locale's grouping, so 1234567 becomes "1,234,567" in an English
        // locale; the fraction setting has no effect on an int.
        NumberFormat df = NumberFormat.getNumberInstance(Locale.getDefault());
        df.setMaximumFractionDigits(3);
        return df.format(number);
    }

    public static boolean isEmpty(@Nullable String str) {
        // Whitespace-only strings also count as empty.
        return str == null || TextUtils.isEmpty(str.trim());
    }

    /**
     * Reads the whole asset into a buffer sized by available() and parses it into a map from code
     * to attribute map; returns null on an IOException.
     */
    private static final Map<String, HashMap<String,String >> getIsoLangs(){
        String json = null;
        try {
            InputStream is = App.getInstance().getApplicationContext().getAssets().open("language_map.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return new Gson().fromJson(json, new TypeToken<HashMap<String, HashMap<String, String>>>(){}.getType());
    }

    public static String getLanguageName(String languageCode) {
        if (languageCode == null) {
            return "";
        }

        // Uses the first two characters as the key, so "en-US" is looked up as "en"; when the code
        // is not in the map, the full input code is returned.
        String shortCode = languageCode.substring(0, 2);
        Map<String, HashMap<String, String>> langs = getIsoLangs();
        HashMap<String, String> langMap = langs.get(shortCode);

        return (langMap != null) ? langMap.get("name") : languageCode;
    }

    public static String getLanguageNativeName(String languageCode) {
        if (languageCode == null) {
            return "";
        }

        // Same lookup as getLanguageName, but returns the "nativeName" entry instead of "name".
        String shortCode = languageCode.substring(0, 2);
        Map<String, HashMap<String,String >> langs = getIsoLangs();
        HashMap<String, String> langMap = langs.get(shortCode);

        return (langMap != null) ? langMap.get("nativeName") : languageCode;
    }
}
