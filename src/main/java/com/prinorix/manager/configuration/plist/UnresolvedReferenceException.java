/*
 * Checked exception that signals a ::key:: reference one resolver cannot answer.
 */
package com.prinorix.manager.configuration.plist;

/**
 * Thrown by a KeyReferenceResolver that has no value for a ::key:: reference, so PListLoader asks
 * the next resolver.
 */
public class UnresolvedReferenceException extends Exception {

    public UnresolvedReferenceException(String referenceKey) {
        // The message keeps the key, for example "unresolved reference: title".
        super("unresolved reference: " + referenceKey);
    }
}
