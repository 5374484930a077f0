/*
 * Groups the social configuration: the list of reaction buttons and the table of event points.
 * Both getters turn an absent value into something callers need not null-check.
 */
package com.prinorix.manager.configuration;

import com.prinorix.manager.configuration.plist.PListField;

import java.util.Collections;
import java.util.List;

import java8.util.Optional;

/**
 * Social settings: the reactions offered on posts and the gamification points each user event
 * earns.
 */
public final class ConfigSocial extends BaseConfigEntity {

    /**
     * listOf names ConfigReaction because the list's element type cannot be read from the field at
     * runtime.
     */
    @PListField(listOf = ConfigReaction.class, value = "reactions")
    private List<ConfigReaction> reactions;

    @PListField("user_event_values")
    private UserEventValues userEventValues;

    /**
     * Never null; without reactions the list is empty and immutable.
     */
    public List<ConfigReaction> getReactions() {
        return reactions != null ? reactions : Collections.emptyList();
    }

    /**
     * Empty when the configuration had no user_event_values block, so callers supply their own
     * defaults.
     */
    public Optional<UserEventValues> getUserEventValues() {
        return Optional.ofNullable(userEventValues);
    }
}
