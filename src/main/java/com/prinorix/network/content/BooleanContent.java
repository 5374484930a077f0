/*
 * Immutable yes/no result of a request.
 */
package com.prinorix.network.content;

/**
 * Outcome of a request that only reports success or failure.
 */
public class BooleanContent extends BaseContent {
    private final boolean value;

    public BooleanContent(boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }

    @Override
    public String toString() {
        // Prints "true" or "false".
        return String.valueOf(value);
    }
}
