/*
 * Every value goes through toJson on the way in and fromJson on the way out, so callers only ever
 * handle this package's wrappers while org.json keeps its own types underneath. Getters that can
 * fail rethrow org.json's checked exception as JSONException, while optString falls back to a
 * default instead of throwing. The object field is package-private so that JSONArray and XML can
 * read it directly.
 */
package com.prinorix.helpers.json;

import java.util.Map;

/**
 * A JSON object over the framework's org.json.JSONObject, whose errors are unchecked
 * JSONExceptions. Nested objects and arrays are handed out as this package's JSONObject and
 * JSONArray, so callers can test them with instanceof.
 */
public class JSONObject {

    final org.json.JSONObject object;

    public JSONObject() {
        this(new org.json.JSONObject());
    }

    public JSONObject(String json) {
        try {
            // Malformed text, or text whose top-level value is not an object, surfaces as
            // JSONException.
            object = new org.json.JSONObject(json);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    /**
     * Nested maps and collections become JSON objects and arrays.
     */
    public JSONObject(Map<String, ?> map) {
        this(new org.json.JSONObject(map));
    }

    /**
     * Wraps without copying, so a nested object handed out by get shares state with its parent,
     * and a put on the child changes the parent too.
     */
    JSONObject(org.json.JSONObject object) {
        this.object = object;
    }

    public boolean has(String key) {
        return object.has(key);
    }

    /**
     * @throws JSONException when there is no value for the key
     */
    public Object get(String key) {
        try {
            return fromJson(object.get(key));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    /**
     * @throws JSONException when there is no value for the key or it is not an array
     */
    public JSONArray getJSONArray(String key) {
        try {
            return new JSONArray(object.getJSONArray(key));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    /**
     * The value as a string, or "" when there is none.
     */
    public String optString(String key) {
        // A non-string value is converted, so 5 comes back as "5".
        return object.optString(key);
    }

    /**
     * Stores the value under the key; a null value removes the key. Maps and collections are
     * stored as JSON objects and arrays.
     */
    public void put(String key, Object value) {
        try {
            // org.json rejects a null key or a NaN or infinite number here, and either becomes
            // JSONException.
            object.put(key, toJson(value));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    @Override
    public String toString() {
        return object.toString();
    }

    /**
     * A value as org.json holds it: this package's objects and arrays are unwrapped, maps and
     * collections converted.
     */
    static Object toJson(Object value) {
        if (value instanceof JSONObject) {
            return ((JSONObject) value).object;
        }
        if (value instanceof JSONArray) {
            return ((JSONArray) value).array;
        }
        // Null passes straight through so that put removes the key; wrap would turn it into
        // JSONObject.NULL instead.
        return value == null ? null : org.json.JSONObject.wrap(value);
    }

    /**
     * A value as callers see it: org.json objects and arrays are wrapped.
     */
    static Object fromJson(Object value) {
        // Each read builds a new wrapper, so two get calls return distinct wrappers over the same
        // inner object.
        if (value instanceof org.json.JSONObject) {
            return new JSONObject((org.json.JSONObject) value);
        }
        if (value instanceof org.json.JSONArray) {
            return new JSONArray((org.json.JSONArray) value);
        }
        return value;
    }
}
