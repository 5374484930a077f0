package com.prinorix.network;

/**
 * Error object sent by the server under "error", e.g. {"code": 401, "message": "Invalid session ID"}.
 */
public class ErrorDetails {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
