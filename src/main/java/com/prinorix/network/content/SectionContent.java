package com.prinorix.network.content;

import android.support.annotation.Nullable;

import com.prinorix.entity.message.Message;
import com.prinorix.manager.configuration.Section;

import java.util.List;

/**
 * A section that is itself a response body and can carry messages.
 */
public class SectionContent extends Section implements MessagesContent {
    @Nullable
    private List<Message> messages;

    /**
     * Returns {@link List<Message>} object.
     * <br/>
     *
     * @return list of {@link Message} objects.
     */
    @Nullable
    @Override
    public List<Message> getMessages() {
        return messages;
    }
}
