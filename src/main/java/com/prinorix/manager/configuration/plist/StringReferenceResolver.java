/*
 * Turns a ::key:: reference into the text of the string resource with that name, wrapped as a
 * plist object.
 */
package com.prinorix.manager.configuration.plist;

import android.content.Context;

import com.dd.plist.NSObject;
import com.prinorix.utils.Utils;

/**
 * Resolves ::key:: references against the app's string resources by name.
 */
class StringReferenceResolver implements PListLoader.KeyReferenceResolver {

    private final Context context;

    StringReferenceResolver(Context context) {
        this.context = context;
    }

    @Override
    public NSObject resolveReference(String referenceKey) throws UnresolvedReferenceException {
        int strId = Utils.getStringResId(context, referenceKey);
        // A zero id is taken to mean no such string, so the next resolver in line is tried.
        if (strId == 0) {
            throw new UnresolvedReferenceException(referenceKey);
        }
        // The string is read in the context's current locale when the reference is resolved.
        return NSObject.wrap(context.getString(strId));
    }
}
