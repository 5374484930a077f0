/*
 * Describes one selectable option of a message: its title, link and attached content objects, all
 * nullable and returned as stored.
 */
package com.prinorix.entity.message;

import android.support.annotation.Nullable;

import com.prinorix.entity.CODESContentObject;

import java.io.Serializable;
import java.util.List;

public class MessageOption implements Serializable {

    @Nullable private String title;
    @Nullable private String link;

    @Nullable private List<CODESContentObject> objects;

    @Nullable
    public String getTitle() {
        return title;
    }

    @Nullable
    public String getLink() {
        return link;
    }

    @Nullable
    public List<CODESContentObject> getObjects() {
        return objects;
    }

    @Nullable
    public CODESContentObject getFirstObject() {
        // Returns null for a missing or empty list instead of throwing.
        return objects != null && objects.size() > 0 ? objects.get(0) : null;
    }
}
