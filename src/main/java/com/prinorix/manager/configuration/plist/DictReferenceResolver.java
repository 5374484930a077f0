/*
 * Looks up a ::key:: reference in a fixed chain: overrides first, then each dictionary in
 * constructor order. The first match wins. A key found nowhere raises
 * UnresolvedReferenceException, so a caller can try another resolver.
 */
package com.prinorix.manager.configuration.plist;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Resolves ::key:: references against plist dictionaries. Registered overrides come first, then
 * the dictionaries in the order given; a null dictionary is skipped.
 */
public class DictReferenceResolver implements PListLoader.KeyReferenceResolver {

    private final Map<String, NSObject> overrides = new HashMap<>();
    /**
     * Earlier dictionaries shadow later ones for the same key.
     */
    private final NSDictionary[] dicts;

    DictReferenceResolver(NSDictionary... dicts) {
        this.dicts = dicts;
    }

    public void registerOverride(String key, NSObject value) {
        overrides.put(key, value);
    }

    @Override
    public NSObject resolveReference(String referenceKey) throws UnresolvedReferenceException {
        // containsKey rather than a null check means an override registered with a null value
        // still wins and yields null.
        if (overrides.containsKey(referenceKey)) {
            return overrides.get(referenceKey);
        }
        for (NSDictionary dict : dicts) {
            // A null entry in the varargs array is skipped instead of failing.
            if (dict != null && dict.containsKey(referenceKey)) {
                return dict.get(referenceKey);
            }
        }
        throw new UnresolvedReferenceException(referenceKey);
    }
}
