package com.prinorix.event.tv;

import com.prinorix.entity.CODESContentObject;

/**
 * Class posted to deliver a new version of the footer meta data to fragments and activities
 */

public class UpdateFooterEvent {
    private String title;
    private String description;
    private CODESContentObject object;

    /**
     * None of the arguments is checked, so any of them may be null.
     */
    public UpdateFooterEvent(String title, String description, CODESContentObject object) {
        this.title = title;
        this.description = description;
        this.object = object;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public CODESContentObject getObject() {
        return object;
    }
}
