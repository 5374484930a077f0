/*
 * Models an image content object that can be recently viewed, with the URL of its original image
 * and a type string fixed when it is built.
 */
package com.prinorix.entity.social;

import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.CODESObject;
import com.prinorix.entity.RecentlyViewedItem;
import com.prinorix.utils.CodesObjectVisitor;

public class Image extends CODESContentObject implements RecentlyViewedItem {

    /**
     * The initializer dispatches to getType, so it holds the IMAGE typename; it is final and has
     * no getter.
     */
    private final String type = getType().getTypename();
    private String originalImageUrl;

    @Override
    public CODESObject.ObjectType getType() {
        return CODESObject.ObjectType.IMAGE;
    }

    @Override
    public void accept(CodesObjectVisitor visitor) {
        visitor.visit(this);
    }

    public String getOriginalImageUrl() {
        return originalImageUrl;
    }

    public void setOriginalImageUrl(String originalImageUrl) {
        this.originalImageUrl = originalImageUrl;
    }
}
