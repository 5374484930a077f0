package com.prinorix.network.exception;

import com.prinorix.network.ErrorDetails;

/**
 * An error reported by the server, either as an error object or as a plain message.
 */
public class ServerException extends Exception {
    /**
     * The server's error code, or the HTTP status when the server sent no error object.
     */
    private final int code;

    public ServerException(ErrorDetails errorDetails) {
        this(errorDetails.getMessage(), errorDetails.getCode());
    }

    public ServerException(String message, int code) {
        super(message);
        this.code = code;
    }
}
