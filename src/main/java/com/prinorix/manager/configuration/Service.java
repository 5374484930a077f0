/*
 * Holds the settings of one configurable service, such as its enabled flag, autoplay limits,
 * resolution cap, provider, post-creation options, default category, free-to-play rules and
 * products. Getters turn missing plist values into defaults: false for flags, 0 for numbers and
 * empty lists or an empty Optional, so callers need null checks only for type, provider and
 * freeToPlay.
 */
package com.prinorix.manager.configuration;

import android.support.annotation.Nullable;

import com.prinorix.app.Common;
import com.prinorix.entity.cues.Product;
import com.prinorix.entity.social.CODESCategory;
import com.prinorix.manager.configuration.plist.PListField;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import java8.util.Optional;

public final class Service extends BaseConfigEntity implements Serializable {

    @PListField("enabled")
    @Nullable
    private Boolean enabled;

    public boolean isEnabled() {
        return enabled != null ? enabled : false;
    }

    @PListField("max_autoplays")
    @SerializedName("max_autoplays")
    @Nullable
    private Integer maxAutoPlays;

    public int getMaxAutoPlays() {
        // A missing value gives 0, as do getMaxAutoTime and getMaxResolution.
        return maxAutoPlays != null ? maxAutoPlays : 0;
    }

    @PListField("max_autotime")
    @SerializedName("max_autotime")
    @Nullable
    private Integer maxAutoTime;

    public int getMaxAutoTime() {
        return maxAutoTime != null ? maxAutoTime : 0;
    }

    @PListField("max_res")
    @Nullable
    private Integer maxRes;

    public int getMaxResolution() {
        return maxRes != null ? maxRes : 0;
    }

    @Nullable
    private String type;

    @Nullable
    public String getType() {
        return type;
    }

    @PListField("provider")
    @Nullable
    private String provider;

    @Nullable
    public String getProvider() {
        return provider;
    }

    @PListField("subscription_enabled")
    @Nullable
    private Boolean subscriptionEnabled;

    public boolean getSubscriptionEnabled(){
        return subscriptionEnabled != null ? subscriptionEnabled : false;
    }

    @PListField(value = "create_options", listOf = String.class)
    @SerializedName("create_options")
    @Nullable
    private List<String> createOptions;

    public List<String> getCreateOptions() {
        // A fresh empty list is returned but not stored, so adding to it does not change this
        // service.
        if (createOptions == null) return new ArrayList<>();
        return createOptions;
    }

    public List<Common.PostCreatePermissions>getPostCreatePermissionsList(){
        List<Common.PostCreatePermissions> result = new ArrayList<>();

        // Each option is trimmed and matched case-insensitively against the constant names of
        // Common.PostCreatePermissions; e.g. " Foo " matches a constant named FOO. Unmatched
        // options are dropped, duplicates are kept and order follows the options list.
        for (String s : getCreateOptions()){
            for (Common.PostCreatePermissions createPermission : Common.PostCreatePermissions.values()) {
                if (s.trim().equalsIgnoreCase(createPermission.name())) {
                    result.add(createPermission);
                    break;
                }
            }
        }
        return result;
    }

    @PListField("default_category")
    @Nullable
    private CODESCategory defaultCategory;

    public Optional<CODESCategory> getDefaultCategory() {
        // A missing default_category becomes an empty Optional.
        return Optional.ofNullable(defaultCategory);
    }

    @PListField("free_to_play")
    @Nullable
    private FreeToPlay freeToPlay;

    @Nullable
    public FreeToPlay getFreeToPlay() {
        return freeToPlay;
    }

    @PListField(listOf = Product.class, value = "products")
    @Nullable
    private List<Product> products;

    public List<Product> getProducts() {
        // A missing products list gives the shared immutable empty list, so callers cannot add to
        // it.
        return products == null ? Collections.emptyList() : products;
    }

    /**
     * Possible values of type.
     */
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_RADIO = "radio";
}
