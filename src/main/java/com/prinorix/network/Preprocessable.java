/*
 * Hook that runs once on parsed content.
 */
package com.prinorix.network;

/**
 * Response content that is prepared once after parsing and before it reaches the receiver.
 */
public interface Preprocessable {
    /**
     * Runs before delivery to the receiver.
     */
    void preprocess();
}
