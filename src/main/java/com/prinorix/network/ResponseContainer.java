/*
 * Holds the result of a data request: either content or a stored DataRequestException, never both
 * and never neither. The constructor enforces this and then registers every message in the content
 * that has a non-empty id with the MessageManager singleton, in list order. getData rethrows the
 * stored exception, so callers handle errors only where they read the data.
 */
package com.prinorix.network;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.prinorix.entity.message.Message;
import com.prinorix.manager.messages.MessageManager;
import com.prinorix.network.content.MessagesContent;
import com.prinorix.network.exception.DataRequestException;

import java.util.List;

import java8.util.stream.StreamSupport;

public class ResponseContainer<T extends MessagesContent> {
    private final T data;
    private final DataRequestException storedException;

    public ResponseContainer(@Nullable T data, DataRequestException storedException) {
        // Parsed as (data == null) == (storedException == null). It throws when both are null or
        // both are set.
        if (data == null == (storedException == null)) {
            throw new IllegalArgumentException("either data or exception must be null");
        }
        this.storedException = storedException;
        this.data = data;
        // Registration happens once, at construction, so each new container with content adds its
        // messages again.
        checkMessages();
    }

    private void throwExceptionIfNeeded() throws DataRequestException {
        if (storedException != null) {
            throw storedException;
        }
    }

    public T getData() throws DataRequestException {
        throwExceptionIfNeeded();
        return data;
    }

    private void checkMessages() {
        if (data == null) {
            return;
        }
        List<Message> messages = data.getMessages();
        if (messages != null) {
            StreamSupport.stream(messages)
                .filter(message -> !TextUtils.isEmpty(message.getId()))
                .forEachOrdered(MessageManager.getInstance()::addMessage);
        }
    }
}
