/*
 * Checked exception that carries the server's error text as its message.
 */
package com.prinorix.network.exception;

import com.prinorix.network.ErrorDetails;

/**
 * An error reported by the server, either as an error object or as a plain message.
 */
public class ServerException extends Exception {

    public ServerException(ErrorDetails errorDetails) {
        // errorDetails must not be null. A null message in it gives a null message here.
        super(errorDetails.getMessage());
    }

    /**
     * @param code the server's error code, or the HTTP status; only the message is kept
     */
    public ServerException(String message, int code) {
        // The code is accepted but not stored.
        super(message);
    }
}
