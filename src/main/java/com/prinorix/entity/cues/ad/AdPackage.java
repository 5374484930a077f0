/*
 * Common base for ad packages, carrying only the key used for pingbacks; it is Serializable so
 * subclasses can be serialized with it.
 */
package com.prinorix.entity.cues.ad;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public abstract class AdPackage implements Serializable{
    /**
     * Gson maps this field to the JSON name "pingback_key".
     */
    @SerializedName("pingback_key")
    private @Nullable String pingBackKey;

    public @Nullable String getPingBackKey() {
        return pingBackKey;
    }

    public void setPingBackKey(@Nullable String pingBackKey) {
        this.pingBackKey = pingBackKey;
    }
}
