/*
 * Holds the initial configuration: authentication, refresh interval, categories, requests,
 * sections, services, forms, menu, scheme, and further launch, social and user settings. Services
 * are looked up by type key, and the user is taken from the first entry of an objects array.
 * preprocess resolves field references in the requests, forms and sections through one resolver.
 */
package com.prinorix.network.content;

import android.support.annotation.Nullable;

import com.prinorix.entity.UserInfo;
import com.prinorix.manager.configuration.Authentication;
import com.prinorix.manager.configuration.Category;
import com.prinorix.manager.configuration.ConfigSocial;
import com.prinorix.manager.configuration.LaunchParameters;
import com.prinorix.manager.configuration.MenuItem;
import com.prinorix.manager.configuration.Request;
import com.prinorix.manager.configuration.Scheme;
import com.prinorix.manager.configuration.Section;
import com.prinorix.manager.configuration.Service;
import com.prinorix.manager.configuration.forms.Form;
import com.prinorix.manager.configuration.plist.ReflectiveReferenceResolver;
import com.prinorix.manager.configuration.plist.ReflectiveReferenceResolverFactory;
import com.prinorix.network.Preprocessable;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import java8.util.Optional;

public class InitialConfigurationContent extends BaseContent implements Preprocessable {
    /**
     * Public fields are read directly by callers; each may be null if never set.
     */
    public Authentication authentication;
    public Integer refreshInterval;
    public Map<String, Category> categories;
    public Map<String, Request> requests;
    public List<Section> sections;
    public Map<String, Service> services;
    public Map<String, Form> forms;
    public List<MenuItem> menu;
    public Scheme scheme;
	public String routingProtocol;
    /**
     * Boxed so that a missing value stays null and can be told apart from false.
     */
    @SuppressWarnings("unused")
    private Boolean levelLockEnabled;
    @SuppressWarnings("unused")
    private Map<String, String> passthroughParams;
    private LaunchParameters launchParameters;
    private ConfigSocial social;
    private Map<String, String> messagesOn;
    /**
     * Only the first element is used, as the user info.
     */
    private UserInfo[] objects;

    public Optional<Service> getVideoService() {
        return findService("video");
    }

    public Optional<Service> getRadioService() {
        return findService("radio");
    }

    public Optional<UserInfo> getUserInfo() {
        // A null or empty array yields an empty Optional rather than an error.
        UserInfo userInfo = (objects == null || objects.length == 0) ? null : objects[0];
        return Optional.ofNullable(userInfo);
    }

    public Map<String, String> getMessagesOn() {
        // Falls back to an immutable empty map, so callers need no null check but must not add to
        // the result.
        return messagesOn != null ? messagesOn : Collections.emptyMap();
    }

    private Optional<Service> findService(String type) {
        Service service = null;

        // Null services or a null type give an empty Optional without a lookup.
        if (services != null && type != null) {
            service = services.get(type);
        }

        return Optional.ofNullable(service);
    }

    /**
     * Resolves the field references of the configured requests, forms and sections.
     */
    @Override
    public void preprocess() {
        // One resolver serves all three groups. Each null collection is skipped, and the groups
        // are resolved in the order requests, forms, sections.
        ReflectiveReferenceResolver resolver = ReflectiveReferenceResolverFactory.createResolver();

        if (requests != null) {
            for (Request request: requests.values()) {
                resolver.resolveFieldReferencesForObject(request);
            }
        }

        if (forms != null) {
            for (Form form : forms.values()) {
                resolver.resolveFieldReferencesForObject(form);
            }
        }

        if (sections != null) {
            for (Section section : sections) {
                resolver.resolveFieldReferencesForObject(section);
            }
        }
    }

    public ConfigSocial getSocial() {
        return social;
    }

    @Nullable
    public LaunchParameters getLaunchParameters() {
        return launchParameters;
    }

    @Nullable
    public Boolean getLevelLockEnabled() {
        return levelLockEnabled;
    }

    @Nullable
    public Map<String, String> getPassthroughParams() {
        return passthroughParams;
    }
}
