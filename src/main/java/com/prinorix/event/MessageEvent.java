/*
 * Immutable event wrapping the Message to show; it carries no data beyond that reference.
 */
package com.prinorix.event;

import com.prinorix.entity.message.Message;

/**
 * Class posted when a message is due to be shown to the user
 */

public class MessageEvent {
    private final Message message;

    public MessageEvent(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }
}
