/*
 * Cue package request that carries a nullable URL and a RequestDefinition describing a network
 * call, reports CUE_PACKAGE_REQUEST as its type and passes itself to the visitor through accept.
 */
package com.prinorix.entity.cues;

import android.support.annotation.Nullable;

import com.prinorix.entity.CODESContentObject;
import com.prinorix.utils.CodesObjectVisitor;

public class CueRequest extends CODESContentObject {

    @Nullable
    private String url;
    @Nullable
    private RequestDefinition definition;

    @Override
    public ObjectType getType() {

        return ObjectType.CUE_PACKAGE_REQUEST;
    }

    @Override
    public void accept(CodesObjectVisitor visitor) {

        visitor.visit(this);
    }

    @Nullable
    public String getUrl() {

        return url;
    }

    @Nullable
    public RequestDefinition getDefinition() {

        return definition;
    }
}
