/*
 * Callback for single-object responses.
 */
package com.prinorix.network;

import com.prinorix.network.content.MessagesContent;

/**
 * Receives the result of a request whose response is read as one object of type T.
 */
public interface DataReceiver<T extends MessagesContent> {
    /**
     * The container holds either the parsed content or a failure.
     */
    void onDataReceived(ResponseContainer<T> container);
}
