/*
 * Central setup for every Gson instance. Both entry points share one configuration, so parsing and
 * storage agree on names and types.
 */
package com.prinorix.network.parser;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Builds the Gson used for server responses and stored objects. Field names map to snake_case
 * JSON names (startIndex is "start_index"); a SerializedName annotation overrides that. Every
 * CODESObject is read and written by the class its JSON "type" names.
 */
public class GsonFactory {

    private GsonFactory() {
    }

    /**
     * Returned unbuilt so callers can add more settings before create().
     */
    public static GsonBuilder getPreconfiguredBuilder() {
        // Each call builds a new factory instance, so every Gson gets its own.
        return new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .registerTypeAdapterFactory(new CodesObjectTypeAdapterFactory());
    }

    /**
     * Builds a Gson with the shared settings.
     */
    public static Gson createGson() {
        return getPreconfiguredBuilder().create();
    }
}
