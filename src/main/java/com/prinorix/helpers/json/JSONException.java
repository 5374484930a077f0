/*
 * Keeps the cause's message as its own, so logs show the original parse or lookup error.
 */
package com.prinorix.helpers.json;

/**
 * Unchecked error of the JSON helpers: a missing key, a value of the wrong kind or text that is
 * not valid JSON or XML.
 */
public class JSONException extends RuntimeException {

    public JSONException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
