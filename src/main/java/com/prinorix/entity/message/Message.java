/*
 * Holds the display settings of a message content object (size, scaling, media, progress bar,
 * counter, selectable options, cues) and decides through the nested Frequency enum whether a
 * message should be shown again. Frequency.shouldFire reads a MessageConfiguration, which pairs a
 * frequency string with the timestamp of the last showing. Most settings are kept as raw strings
 * or nullable boxed values and are turned into usable values only in the getters, each with its
 * own fallback. accept hands the message to a CodesObjectVisitor.
 */
package com.prinorix.entity.message;

import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.CODESObject;
import com.prinorix.manager.messages.MessageManager;
import com.prinorix.network.content.CueSetContent;
import com.prinorix.utils.CodesObjectVisitor;
import com.prinorix.utils.Predicate;
import com.prinorix.utils.Utils;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

import java8.util.stream.RefStreams;

import timber.log.Timber;

public class Message extends CODESContentObject {

    /**
     * The two scaleType values the code compares against; getScaleType falls back to FIT when none
     * is set.
     */
    public static final class Type {
        public static final String FILL = "fill";
        public static final String FIT = "fit";

        private Type() {
        }
    }

    /**
     * Each constant wraps a predicate over the last execution time in epoch milliseconds; true
     * means the message may fire again.
     */
    public enum Frequency {
        UNKNOWN(lastExecuted -> false),
        NONE(lastExecuted -> false),
        /**
         * Fires only while lastExecuted still holds the NEVER_EXECUTED sentinel of -1.
         */
        ONCE(lastExecuted -> {
            return lastExecuted == MessageConfiguration.NEVER_EXECUTED;
        }),
        ALL(lastExecuted -> true),
        /**
         * Fires when the last showing was strictly before the current session's start, so at most
         * once per session.
         */
        SESSION(lastExecuted -> {
            return lastExecuted < MessageManager.getInstance().getSessionStartTimestamp();
        }),
        /**
         * Needs strictly more than 86,400,000 ms to have passed; exactly one day later it does not
         * fire yet.
         */
        DAILY(lastExecuted -> {
            return System.currentTimeMillis() - lastExecuted > 24 * 60 * 60 * 1000L;
        }),
        WEEKLY(lastExecuted -> {
            return System.currentTimeMillis() - lastExecuted > 7 * 24 * 60 * 60 * 1000L;
        }),
        MONTHLY(lastExecuted -> {
            // A fixed 30 days (2,592,000,000 ms), not a calendar month.
            return System.currentTimeMillis() - lastExecuted > 30 * 24 * 60 * 60 * 1000L;
        });

        private final Predicate<Long> shouldFireFunc;

        Frequency(Predicate<Long> shouldFireFunc) {
            this.shouldFireFunc = shouldFireFunc;
        }

        private boolean shouldFire(long timestamp) {
            return shouldFireFunc.test(timestamp);
        }

        /**
         * A known name is decided by its constant's predicate. Otherwise the frequency string is
         * read as a minimum gap in milliseconds. A null or non-numeric string makes Long.parseLong
         * throw NumberFormatException, which is logged and answered with false. The literal
         * "unknown" also takes this numeric path.
         */
        public static boolean shouldFire(MessageConfiguration configuration) {
            String frequency = configuration.getFrequency();
            long lastExecuted = configuration.getLastExecuted();

            Frequency resolved = fromName(frequency);
            if (resolved != UNKNOWN) {
                return resolved.shouldFire(lastExecuted);
            } else {
                try {
                    long sinceLast = Long.parseLong(frequency); // NumberFormatException
                    // Example: frequency "3600000" with the last showing 40 minutes ago gives
                    // 2,400,000 > 3,600,000, which is false. After 61 minutes it is true.
                    return System.currentTimeMillis() - lastExecuted > sinceLast;
                } catch (NumberFormatException e) {
                    Timber.e("encountered unknown message frequency: %s", frequency);
                    return false;
                }
            }
        }

        /**
         * Matches only the exact lowercase constant name: "daily" resolves to DAILY, but "Daily"
         * or null resolves to UNKNOWN.
         */
        public static Frequency fromName(String name) {
            return RefStreams.of(values())
                .filter(frequency -> frequency.name().toLowerCase(Locale.ROOT).equals(name))
                .findAny().orElse(UNKNOWN);
        }
    }

    @Nullable private String context;

    @Nullable private String link;
    @Nullable private String width;
    @Nullable private String height;
    @Nullable private String duration;
    @Nullable private String scaleType;
    @Nullable private String frequency;
    @Nullable private String objectRotation;

    @Nullable private Media media;
    @Nullable private Progress progress;

    @Nullable private List<MessageOption> options;

    @Nullable private Integer defaultOption;
    @Nullable private Integer descriptionOverMedia;
    @Nullable private Integer showDuration;

    @Nullable private Boolean showLogo;
    @Nullable private Boolean canBeDismissed;

    /**
     * These Integer flags count as set only when the value is exactly 1; null, 0 or any other
     * number reads as false.
     */
    public boolean isDurationOverMedia() { return durationOverMedia != null && durationOverMedia == 1; }

    public boolean isShowDuration() { return showDuration != null && showDuration == 1; }
    public boolean isDescriptionOverMedia() { return descriptionOverMedia != null && descriptionOverMedia == 1; }

    @Nullable private Integer durationOverMedia;
    @Nullable private MessageCounter counter;

    public static class Media implements Serializable {

        @Nullable private String videoUrl;
        @Nullable private String audioUrl;
        @Nullable private String imageUrl;

        @Nullable private Boolean autoplay;

        @Nullable
        public String getVideoUrl() {
            return videoUrl;
        }

        @Nullable
        public String getAudioUrl() {
            return audioUrl;
        }

        @Nullable
        public String getImageUrl() {
            return imageUrl;
        }
    }

    /**
     * The colour strings are converted through Utils.parseColor on every call, not cached.
     */
    public static class Progress implements Serializable {
        @Nullable private String color;
        @Nullable private String fillColor;

        @Nullable private String endValue;
        @Nullable private String startValue;

        @Nullable
        public String getStartValue() {
            return startValue;
        }

        @Nullable
        public String getEndValue() {
            return endValue;
        }

        @ColorInt
        public int getColor() {
            return Utils.parseColor(color);
        }

        @ColorInt
        public int getFillColor() {
            return Utils.parseColor(fillColor);
        }
    }

    @NonNull
    public String getScaleType() {
        return scaleType != null ? scaleType : Type.FIT;
    }

    /**
     * "fill" maps to CENTER_CROP. Anything else, including an unset value (which defaults to
     * "fit"), maps to CENTER_INSIDE.
     */
    public ImageView.ScaleType getImageScaleType() {
        return Type.FILL.equals(getScaleType()) ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.CENTER_INSIDE;
    }

    public int getDefaultOption() {
        // Returns -1 when no default is set, so callers must not use the result as an index
        // unchecked.
        return defaultOption != null ? defaultOption : -1;
    }

    @Nullable
    public MessageOption getDefaultMessageOption() {
        // Returns null when no default is set, there are no options, or the index is outside the
        // list.
        if (defaultOption == null || options == null || defaultOption < 0 || options.size() <= defaultOption) {
            return null;
        }
        return options.get(defaultOption);
    }

    @Nullable
    public MessageCounter getCounter() {
        return counter;
    }

    /**
     * Only the first element of this array is exposed, through getCues, which returns null when
     * the array is null or empty.
     */
    private CueSetContent.CueRolls[] cues;

    public CueSetContent.CueRolls getCues() {
        return cues != null && cues.length > 0 ? cues[0] : null;
    }

    @Override
    public CODESObject.ObjectType getType() {
        return CODESObject.ObjectType.MESSAGE;
    }

    @Override
    public void accept(CodesObjectVisitor visitor) {
        visitor.visit(this);
    }

    @Nullable
    public String getContext() {
        return context;
    }

    public boolean canBeDismissed() {
        // An absent value reads as false, and so does showLogo.
        return canBeDismissed != null ? canBeDismissed : false;
    }

    public long getDuration() {
        // The cast truncates the parsed float, so a parsed 2.9 becomes 2. A missing value yields
        // 0.
        return (long) Utils.parseFloatValue(duration, 0.0f);
    }

    @Nullable
    public String getLink() {
        return link;
    }

    public void setLink(@Nullable String link) {
        this.link = link;
    }

    public boolean showLogo() {
        return showLogo != null ? showLogo : false;
    }

    @Nullable
    public Progress getProgress() {
        return progress;
    }

    @NonNull
    public Media getMedia() {
        // Creates an empty Media on first access and stores it, so callers never see null and
        // later calls return the same instance.
        if (media == null) {
            media = new Media();
        }
        return media;
    }

    public float getAspectRatio() {
        // Falls back to 1.0 when either side is missing. Otherwise both strings must parse as
        // floats, or Float.parseFloat throws NumberFormatException. Example: "1920" and "1080"
        // give about 1.778.
        if (TextUtils.isEmpty(width) || TextUtils.isEmpty(height)) {
            return 1.0f;
        }
        return Float.parseFloat(width) / Float.parseFloat(height);
    }

    public int getWidth() {
        // Returns -1 when width cannot be parsed; getHeight uses the same fallback.
        return Utils.parseIntValue(width, -1);
    }

    public int getHeight() {
        return Utils.parseIntValue(height, -1);
    }

    @Nullable
    public String getFrequency() {
        return frequency;
    }

    @Nullable
    public List<MessageOption> getOptions() {
        return options;
    }

    public static class MessageConfiguration implements Serializable {

        /**
         * Sentinel meaning the message has never been shown; Frequency.ONCE compares against it.
         */
        static long NEVER_EXECUTED = -1;

        private String frequency;
        private long lastExecuted;

        MessageConfiguration(String frequency, long lastExecuted) {
            this.frequency = frequency;
            this.lastExecuted = lastExecuted;
        }

        /**
         * New configurations start as never executed, so ONCE fires on the first check.
         */
        public MessageConfiguration(String frequency) {
            this(frequency, NEVER_EXECUTED);
        }

        public String getFrequency() {
            return frequency;
        }

        public long getLastExecuted() {
            return lastExecuted;
        }

        public void setFrequency(String frequency) {
            this.frequency = frequency;
        }

        public void setLastExecuted(long lastExecuted) {
            this.lastExecuted = lastExecuted;
        }
    }
}
