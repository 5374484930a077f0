/*
 * Checked exception for unreadable response data.
 */
package com.prinorix.network.exception;

/**
 * A response that arrived but could not be read as the expected data.
 */
public class BadDataException extends Exception {

    /**
     * Keeps the parsing failure as its cause.
     */
    public BadDataException(Exception cause) {
        super(cause);
    }
}
