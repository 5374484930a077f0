/*
 * Models a link content object that can be recently viewed, holding the link URL and a type string
 * set from getType when the object is built.
 */
package com.prinorix.entity.social;

import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.CODESObject;
import com.prinorix.entity.RecentlyViewedItem;
import com.prinorix.utils.CodesObjectVisitor;

public class Link extends CODESContentObject implements RecentlyViewedItem {

    private String linkUrl;

    /**
     * The initializer dispatches to getType, so the field holds the LINK typename.
     */
    private final String type = getType().getTypename();

    @Override
    public CODESObject.ObjectType getType() {
        return CODESObject.ObjectType.LINK;
    }

    @Override
    public void accept(CodesObjectVisitor visitor) {
        visitor.visit(this);
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }
}
