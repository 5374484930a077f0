/*
 * Category entity whose type is always CATEGORY; it passes itself to a CodesObjectVisitor and
 * carries a colour string.
 */
package com.prinorix.entity.social;

import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.CODESObject;
import com.prinorix.utils.CodesObjectVisitor;

/**
 * A category of the social feed. Shown with its colour, or with its image (its first package's
 * thumbnail, else its own).
 */
public class CODESCategory extends CODESContentObject {

    /**
     * Fixed at construction from getType() and final, so it always holds the CATEGORY type name;
     * it lets a category written to JSON be read back.
     */
    private final String type = getType().getTypename();
    /**
     * Stored as given; no colour format is checked.
     */
    private String color;

    @Override
    public CODESObject.ObjectType getType() {
        return CODESObject.ObjectType.CATEGORY;
    }

    @Override
    public void accept(CodesObjectVisitor visitor) {
        // visit(this) resolves to the visitor's CODESCategory overload, so visitors treat
        // categories apart from other objects.
        visitor.visit(this);
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
