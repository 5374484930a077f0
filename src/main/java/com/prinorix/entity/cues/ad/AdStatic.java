/*
 * Static ad cue whose packages are StaticPackage entries read from the JSON "package" array; it
 * reports its object type and dispatches to the visitor.
 */
package com.prinorix.entity.cues.ad;

import android.support.annotation.Nullable;

import com.prinorix.entity.CODESObject;
import com.prinorix.utils.CodesObjectVisitor;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AdStatic extends Ad {
    private @Nullable
    @SerializedName("package") List<StaticPackage> info;

    @Override
    public CODESObject.ObjectType getType() {
        return CODESObject.ObjectType.CUE_PACKAGE_AD_STATIC;
    }

    @Override
    public void accept(CodesObjectVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * A null list is replaced by a one-element list holding a blank StaticPackage, so the return
     * value is never null.
     */
    @Override
    public StaticPackage getFirstPackage() {
        if (info == null) {
            info = new ArrayList<>();
            info.add(new StaticPackage());
        }
        return info.get(0);
    }
}
