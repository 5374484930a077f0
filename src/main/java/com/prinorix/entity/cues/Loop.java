/*
 * Loop cue whose link comes from the loop_to key and whose positive seek time is moved 40 ms
 * earlier.
 */
package com.prinorix.entity.cues;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class Loop extends Cue {

    /**
     * This field hides Cue.link, so Cue.setLink writes the parent field while this getLink reads
     * this one.
     */
    @SerializedName("loop_to")
    protected String link;

    @Override
    @Nullable
    public String getLink() {

        return link;
    }

    @Override
    public ObjectType getType() {

        return super.getType();
    }

    @Override
    public long getSeekMillis() {
        // Positive seek times are moved back by 40 ms.
        long seekTime = super.getSeekMillis();

        return seekTime > 0 ? (seekTime - 40) : seekTime;
    }
}
