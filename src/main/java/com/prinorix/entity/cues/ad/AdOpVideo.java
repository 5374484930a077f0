/*
 * Video ad cue whose package list may hold several alternative video packages. getFirstPackage and
 * getSecondPackage read from the list and create placeholder packages when it is null. choiceAd
 * then narrows the list to the chosen package, so later calls to either getter return that one
 * package.
 */
package com.prinorix.entity.cues.ad;

import android.support.annotation.Nullable;

import com.prinorix.entity.CODESObject;
import com.prinorix.utils.CodesObjectVisitor;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdOpVideo extends Ad {
    private @Nullable
    @SerializedName("package") List<VideoPackage> videoPackages;

    @Override
    public CODESObject.ObjectType getType() {
        return CODESObject.ObjectType.CUE_PACKAGE_AD_OP_VID;
    }

    @Override
    public void accept(CodesObjectVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public VideoPackage getFirstPackage() {
        if (videoPackages == null) {
            videoPackages = new ArrayList<>();
            videoPackages.add(new VideoPackage());
        }
        return videoPackages.get(0);
    }

    /**
     * With two or more packages this returns the second; with exactly one it returns the first;
     * when the list is null it creates two blank packages and returns the second.
     */
    public VideoPackage getSecondPackage() {
        if (videoPackages == null) {
            videoPackages = new ArrayList<>();
            videoPackages.add(new VideoPackage());
            videoPackages.add(new VideoPackage());
        }
        if (videoPackages.size() > 1) {
            return videoPackages.get(1);
        }
        return videoPackages.get(0);

    }

    /**
     * Replaces the list with an immutable single-element list holding the chosen package, e.g.
     * packages [p0, p1, p2] with adIndex 1 become [p1], after which getSecondPackage returns p1.
     */
    public void choiceAd(int adIndex) {
        // A null or empty list leaves nothing to choose from, so it stays as it is.
        if (videoPackages == null || videoPackages.isEmpty()) {
            return;
        }

        if (adIndex == 0) {
            videoPackages = Collections.singletonList(videoPackages.get(0));
        } else if (adIndex == 1 && videoPackages.size() > 1) {
            videoPackages = Collections.singletonList(videoPackages.get(1));
        }
    }
}
