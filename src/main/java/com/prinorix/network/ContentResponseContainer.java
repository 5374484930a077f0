/*
 * Wraps a list response. The constructor is private, so instances come only from the two
 * factories.
 */
package com.prinorix.network;

import com.prinorix.entity.CODESObject;
import com.prinorix.network.content.DataContent;
import com.prinorix.network.exception.DataRequestException;

/**
 * Response container of a list request; holds either the DataContent or the exception.
 */
public class ContentResponseContainer<T extends CODESObject> extends ResponseContainer<DataContent<T>> {

    private ContentResponseContainer(DataContent<T> data, DataRequestException storedException) {
        super(data, storedException);
    }

    /**
     * Leaves the exception null. Passing null data gives a container holding neither.
     */
    public static <T extends CODESObject> ContentResponseContainer<T> forData(DataContent<T> data) {
        return new ContentResponseContainer<>(data, null);
    }

    /**
     * Leaves the data null so receivers can branch on the stored exception.
     */
    public static <T extends CODESObject> ContentResponseContainer<T> forException(DataRequestException exception) {
        return new ContentResponseContainer<>(null, exception);
    }
}
