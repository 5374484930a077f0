/*
 * Wraps an org.json.JSONArray kept in a package-private field, so JSONObject's toJson and fromJson
 * can unwrap it. Reads turn org.json's checked exceptions into JSONException, and writes pass
 * values through JSONObject.toJson so wrappers nest correctly. Two wrappers over the same inner
 * array share it, so a change made through one shows in the other.
 */
package com.prinorix.helpers.json;

import java.util.Collection;

/**
 * A JSON array over the framework's org.json.JSONArray, whose errors are unchecked
 * JSONExceptions. Nested objects and arrays are handed out as this package's JSONObject and
 * JSONArray.
 */
public class JSONArray {

    final org.json.JSONArray array;

    public JSONArray() {
        this(new org.json.JSONArray());
    }

    /**
     * Maps and collections among the elements become JSON objects and arrays.
     */
    public JSONArray(Collection<?> collection) {
        this(new org.json.JSONArray(collection));
    }

    /**
     * Package-private: wraps without copying, and is used when nested arrays are handed out.
     */
    JSONArray(org.json.JSONArray array) {
        this.array = array;
    }

    public int length() {
        return array.length();
    }

    /**
     * The element at the index, typed as the caller expects it.
     *
     * @throws JSONException when the index is out of range or the element is null
     */
    @SuppressWarnings("unchecked")
    public <T> T get(int index) {
        try {
            // The cast is unchecked, so a wrong T fails with ClassCastException at the caller's
            // assignment, not here.
            return (T) JSONObject.fromJson(array.get(index));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    /**
     * @throws JSONException when the index is out of range
     */
    public String getString(int index) {
        try {
            // Non-string elements are converted, so an element 5 gives "5".
            return array.getString(index);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    /**
     * @throws JSONException when the index is out of range or the element is not an object
     */
    public JSONObject getJSONObject(int index) {
        try {
            return new JSONObject(array.getJSONObject(index));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    /**
     * Appends the value.
     */
    public void put(Object value) {
        // org.json's put(Object) throws no checked exception, so no wrapping is needed here.
        array.put(JSONObject.toJson(value));
    }

    @Override
    public String toString() {
        return array.toString();
    }
}
