/*
 * Checked exception for a missing or unusable cache entry.
 */
package com.prinorix.network.cache;

/**
 * Thrown when the local cache holds no usable entry for a key.
 */
public class CacheMissException extends Exception {

    /**
     * Builds the exception from a plain message.
     */
    public CacheMissException(String message) {
        super(message);
    }

    /**
     * Wraps the failure that made the entry unusable.
     */
    public CacheMissException(Throwable cause) {
        super(cause);
    }
}
