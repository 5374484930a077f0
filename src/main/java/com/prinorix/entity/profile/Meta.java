/*
 * Serializable holder of the category list attached to a social object.
 */
package com.prinorix.entity.profile;

import com.prinorix.entity.social.CODESCategory;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * Extra data of a social object, such as the categories a post belongs to or a user follows.
 */
public class Meta implements Serializable {

    private List<CODESCategory> categories;

    public List<CODESCategory> getCategories() {
        // An empty list when none were sent; it is immutable, so use setCategories to change it.
        return categories != null ? categories : Collections.emptyList();
    }

    /**
     * The list is stored as given, not copied, so later changes to it show through getCategories;
     * passing null brings back the empty list.
     */
    public void setCategories(List<CODESCategory> categories) {
        this.categories = categories;
    }
}
