/*
 * Resolver for values filled from the server's JSON rather than from plists.
 */
package com.prinorix.manager.configuration.plist;

/**
 * Resolves ::key:: strings left in models that were filled outside PListLoader (from the server's
 * JSON), against the loaded theme, constants and string resources.
 */
public interface ReflectiveReferenceResolver {

    /**
     * Registers a value for a key that takes the place of the normal lookup.
     */
    void registerOverride(String key, Object value);

    void resolveFieldReferencesForObject(PListObjectModel obj);

    String resolveKey(String referenceKey);
}
