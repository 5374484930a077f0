/*
 * Models a hashtag social object whose child count arrives as the JSON string "child_count" and
 * reads as "0" when missing.
 */
package com.prinorix.entity.social;

import com.prinorix.entity.CODESObject;
import com.prinorix.utils.CodesObjectVisitor;
import com.google.gson.annotations.SerializedName;

public class HashTag extends CODESSocialObject {

    @Override
    public CODESObject.ObjectType getType() {
        return CODESObject.ObjectType.HASHTAG;
    }

    @SerializedName("child_count")
    private String children;

    @Override
    public void accept(CodesObjectVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * Returns the count as text, never null, so callers can show it directly.
     */
    public String getChildren() {
        return children != null ? children : "0";
    }

    public void setChildren(String children) {
        this.children = children;
    }

}
