/*
 * Immutable event holding the dialog's title and message; neither is checked, so either may be
 * null and the receiver decides how to show it.
 */
package com.prinorix.event;

/**
 * Class posted to show an error dialog from code that has no activity at hand
 */

public class ErrorNotificationEvent {
    private final String title;
    private final String message;

    public ErrorNotificationEvent(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
