/*
 * Models a timed cue: its kind (one of the Type strings), a seek time held as text, a link, a
 * repeat counter, a child type and a list of VAST ads. Its contents come from getPackages of the
 * superclass. The child type is derived lazily from the first package unless choiceAd has already
 * forced it. isAsync and shouldIgnoreForPremium classify the cue by cueType, and accept passes it
 * to the visitor.
 */
package com.prinorix.entity.cues;

import android.net.Uri;
import android.support.annotation.Nullable;

import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.VAST;
import com.prinorix.entity.cues.ad.AdOpVideo;
import com.prinorix.utils.CodesObjectVisitor;
import com.prinorix.utils.Utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class Cue extends CODESContentObject {

    /**
     * Allowed cueType values; with SOURCE retention the annotation is gone after compilation and
     * only the string constants matter.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {

        String PRODUCT_OFFERING = "product_offering";
        String AD = "ad";
        String LOG = "log";
        String LOOP = "loop";
        String REFERENCE_OBJECT = "reference_object";
        String USER_INTERACTION = "user_interaction";
        String POLL = "poll";
    }

    /**
     * Values getChildType may hold; isVAST compares with VAST ignoring case, so "VAST" also
     * matches.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ChildType {

        String VAST = "vast";
        String VIDEO = "vid";
        String OP_VIDEO = "op_vid";
        String STATIC = "static";
        String POLL = "poll";
        String PRODUCT_OFFERING = "product_offering";
    }

    /**
     * A null count means none was given; getIterations then reports 0.
     */
    @SuppressWarnings("unused")
    private Integer numIterations;
    /**
     * Seek time in seconds as text; getSeekMillis scales it by 1000.
     */
    @Nullable
    private String seek;
    @Nullable
    @SuppressWarnings("unused")
    protected String link;
    private String childType;
    @Nullable
    private String cueType;

    @SuppressWarnings("unused")
    private List<VAST> vastAds;

    @Override
    public ObjectType getType() {

        return ObjectType.CUE;
    }

    @Override
    public void accept(CodesObjectVisitor visitor) {

        visitor.visit(this);
    }

    @Nullable
    public String getCueType() {

        return cueType;
    }

    public void setCueType(@Nullable String type) {

        cueType = type;
    }

    public String getSeekStr() {

        return seek;
    }

    public float getSeekFloat() {

        return Utils.parseFloatValue(seek, 0);
    }

    /**
     * Parses the seconds and scales them to milliseconds, e.g. "2.5" gives 2.5 * 1000 = 2500. The
     * long cast drops fractions, so 0.0004 s becomes 0.
     */
    public long getSeekMillis() {

        float seekTime = Utils.parseFloatValue(seek, 0);

        return seekTime != 0 ? (long) (seekTime * 1000) : 0;
    }

    @Nullable
    public String getLink() {

        return link;
    }

    public void setLink(@Nullable String link) {

        this.link = link;
    }

    @Nullable
    public Uri getLinkUri() {

        return getLink() != null ? Uri.parse(getLink()) : null;
    }

    public int getIterations() {

        return numIterations != null ? numIterations : 0;
    }

    public void setIterations(@Nullable int numIterations) {

        this.numIterations = numIterations;
    }

    /**
     * Counts down only from a positive, non-null value, so 3 becomes 2 and 0 stays 0. A null count
     * returns 0 without being set.
     */
    public int decrementNumIteration() {

        if (numIterations != null && numIterations > 0) {

            numIterations--;
        }

        return getIterations();
    }

    /**
     * After this, getIterations and decrementNumIteration both report 0.
     */
    public void disable() {

        numIterations = 0;
    }

    /**
     * childType is set to VIDEO before the package check, so isVAST turns false even when there
     * are no packages. The cast throws ClassCastException if the first package is not an
     * AdOpVideo.
     */
    public void choiceAd(int index) {

        childType = ChildType.VIDEO;

        List<CODESContentObject> packages = getPackages();

        if (!packages.isEmpty()) {

            AdOpVideo opVideo = (AdOpVideo) packages.get(0);
            opVideo.choiceAd(index);
        }
    }

    public List<VAST> getVastAds() {

        return vastAds;
    }

    public void setVastAds(List<VAST> vastAds) {

        this.vastAds = vastAds;
    }

    @Nullable
    public String getChildType() {

        // Caches the first package's type name on first use. With no packages it stays null and is
        // tried again on the next call.
        if (childType == null && !getPackages().isEmpty()) {

            CODESContentObject firstObject = getPackages().get(0);
            childType = firstObject.getType().getTypename();
        }

        return childType;
    }

    public void setSeek(@Nullable String seek) {

        this.seek = seek;
    }

    public boolean isVAST() {

        return ChildType.VAST.equalsIgnoreCase(getChildType());
    }

    /**
     * Only these four cue types count as asynchronous; a null cueType gives false.
     */
    public boolean isAsync() {

        return Type.USER_INTERACTION.equals(getCueType()) ||
            Type.LOG.equals(getCueType()) ||
            Type.LOOP.equals(getCueType()) ||
            Type.REFERENCE_OBJECT.equals(getCueType());
    }

    /**
     * True only for ad and product offering cues.
     */
    public boolean shouldIgnoreForPremium() {

        return Type.AD.equals(getCueType()) || Type.PRODUCT_OFFERING.equals(getCueType());
    }
}
