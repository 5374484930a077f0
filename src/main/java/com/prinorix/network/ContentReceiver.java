/*
 * Callback that receives the outcome of a list request in one container.
 */
package com.prinorix.network;

import com.prinorix.entity.CODESObject;

/**
 * Receives the result of a list request: the DataContent of the objects or the exception that
 * replaced it.
 */
public interface ContentReceiver<T extends CODESObject> {
    /**
     * One container carries either the data or the failure.
     */
    void onResponseReceived(ContentResponseContainer<T> container);
}
