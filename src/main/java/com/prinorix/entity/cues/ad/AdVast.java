/*
 * VAST ad cue whose packages are VastPackage entries read from the JSON "package" array; it
 * reports its object type and dispatches to the visitor.
 */
package com.prinorix.entity.cues.ad;

import com.prinorix.entity.CODESObject;
import com.prinorix.utils.CodesObjectVisitor;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AdVast extends Ad {
    /**
     * Protected, so subclasses can read or replace the list directly without going through
     * getFirstPackage.
     */
    protected @SerializedName("package") List<VastPackage> listPackage;

    @Override
    public CODESObject.ObjectType getType() {
        return CODESObject.ObjectType.CUE_PACKAGE_AD_VAST;
    }

    @Override
    public void accept(CodesObjectVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * When the list is null it is created with one blank VastPackage, so the first package is
     * always present.
     */
    @Override
    public VastPackage getFirstPackage() {
        if (listPackage == null) {
            listPackage = new ArrayList<VastPackage>();
            listPackage.add(new VastPackage());
        }
        return listPackage.get(0);
    }
}
