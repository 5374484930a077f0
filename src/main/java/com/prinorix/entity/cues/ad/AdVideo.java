/*
 * Video ad cue whose packages are VideoPackage entries read from the JSON "package" array; it
 * reports its object type and dispatches to the visitor.
 */
package com.prinorix.entity.cues.ad;

import android.support.annotation.Nullable;

import com.prinorix.entity.CODESObject;
import com.prinorix.utils.CodesObjectVisitor;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AdVideo extends Ad {
    private @Nullable
    @SerializedName("package") List<VideoPackage> videoPackages;

    @Override
    public CODESObject.ObjectType getType() {
        return CODESObject.ObjectType.CUE_PACKAGE_AD_VID;
    }

    @Override
    public void accept(CodesObjectVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * A null list is replaced by a one-element list holding a blank VideoPackage; unlike
     * AdOpVideo, no second-package or choice logic exists here.
     */
    @Override
    public VideoPackage getFirstPackage() {
        if (videoPackages == null) {
            videoPackages = new ArrayList<>();
            videoPackages.add(new VideoPackage());
        }
        return videoPackages.get(0);
    }
}
