package com.prinorix.event;

import android.support.annotation.NonNull;

import com.prinorix.entity.CODESObject;

/**
 * Class posted to deliver a new version of the parent object to fragments and activities
 */

public class UpdateParentEvent {
    @NonNull
    private final CODESObject parent;

    /**
     * parent must not be null; it is stored as given.
     */
    public UpdateParentEvent(@NonNull CODESObject parent) {
        this.parent = parent;
    }

    @NonNull
    public CODESObject getParent() {
        return parent;
    }
}
