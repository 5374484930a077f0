/*
 * Keeps a string snapshot of a model's annotated plist fields so that other models can resolve
 * ::key:: references against it. initReferenceMap must run after the fields are loaded. Values set
 * later are not seen until it runs again.
 */
package com.prinorix.manager.configuration;

import com.prinorix.manager.configuration.plist.PListLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * A loaded model whose plist values answer ::key:: references by their plist key names.
 */
public abstract class FieldReferenceSource extends BaseConfigEntity {

    /**
     * Transient, so Gson leaves it out of toString.
     */
    private transient Map<String, String> referenceMap = new HashMap<>();

    /**
     * Takes a snapshot of the current values; fields that are still null are left out.
     */
    public void initReferenceMap() {
        Map<String, String> map = new HashMap<>();
        for (Map.Entry<String, Object> entry : PListLoader.getAnnotatedFieldsMap(this).entrySet()) {
            if (entry.getValue() != null) {
                // Non-string values become text, so a Float 1.5 is stored as "1.5" and a Boolean
                // true as "true".
                map.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        // The map is replaced as a whole, so a field that has become null since the last snapshot
        // drops out.
        referenceMap = map;
    }

    /**
     * Null when the key is unknown or initReferenceMap has not run.
     */
    public String resolveReference(String referenceKey) {
        return referenceMap.get(referenceKey);
    }
}
