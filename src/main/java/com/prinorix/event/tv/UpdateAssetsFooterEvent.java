/*
 * Carries the two footer texts to the TV assets screen; the fields are not final but have no
 * setters, so the values given at construction stay for the event's life.
 */
package com.prinorix.event.tv;

/**
 * Class posted to deliver new footer texts to the TV assets screen
 */

public class UpdateAssetsFooterEvent {
    private String title;
    private String description;

    /**
     * None of the arguments is checked, so any of them may be null.
     */
    public UpdateAssetsFooterEvent(String title, String description) {
        this.title = title;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
