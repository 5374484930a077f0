/*
 * Failure handed to receivers, made either from a plain message or by wrapping another exception.
 */
package com.prinorix.network.exception;

/**
 * The failure of a request as its receiver sees it. A wrapped exception's message is kept as this
 * exception's message, so the server's error text reaches the receiver through getMessage().
 */
public class DataRequestException extends Exception {

    public DataRequestException(String message) {
        super(message);
    }

    public DataRequestException(Exception cause) {
        // If the cause has no message, this exception has none either.
        super(cause.getMessage(), cause);
    }
}
