/*
 * Gson maps the server's error object to this class.
 */
package com.prinorix.network;

/**
 * Error object sent by the server under "error", e.g. {"code": 401, "message": "Invalid session ID"}.
 * Only its message is read.
 */
public class ErrorDetails {
    /**
     * Stays null when the error object has no message.
     */
    private String message;

    public String getMessage() {
        return message;
    }
}
