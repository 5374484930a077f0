/*
 * Generic paged result of CODES objects read from JSON, with counts, a start index, an optional
 * error, empty-state text and icon, a message and a parent. preprocess stamps each content object
 * with its position in the list, and the collection constructor runs it itself. toString renders
 * the whole object as indented JSON.
 */
package com.prinorix.network.content;

import android.support.annotation.Nullable;

import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.CODESObject;
import com.prinorix.network.ErrorDetails;
import com.prinorix.network.Preprocessable;
import com.prinorix.network.parser.GsonFactory;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import java8.util.Optional;

public class DataContent<T extends CODESObject> extends BaseContent implements Preprocessable {
    /**
     * Shared pretty-printing Gson built from the preconfigured builder, used only by toString.
     */
    private static final Gson LOG_GSON = GsonFactory
        .getPreconfiguredBuilder()
        .setPrettyPrinting()
        .create();

    private List<? extends CODESObject> objects;
    @SerializedName("num_results")
    private int objectCount;
    private int startIndex;
    private int totalResults;
    private ErrorDetails error;
    @Nullable
    private String emptyText;
    @Nullable
    private String emptyIcon;
    @SerializedName("msg")
    private String message;

    private CODESObject parent;

    public DataContent() {}

    /**
     * Copies the collection and sets indices before the counts: three items get indices 0, 1 and
     * 2, and objectCount and totalResults of 3, while startIndex stays 0.
     */
    public DataContent(Collection<T> objects) {
        this.objects = new ArrayList<>(objects);
        preprocess();
        objectCount = objects.size();
        totalResults = objectCount;
    }

    public List<T> getObjects() {
        // A null list comes back as an empty immutable list; the raw cast drops the wildcard type.
        return (List) Optional.ofNullable(objects).orElse(Collections.emptyList());
    }

    public Optional<CODESObject> getParent() {
        return Optional.ofNullable(parent);
    }

    public Optional<T> getFirstItem() {
        T item = objects == null || objects.isEmpty() ? null : (T) objects.get(0);
        return Optional.ofNullable(item);
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getObjectCount() {
        return objectCount;
    }

    public int getTotalResults() {
        return totalResults;
    }

    public ErrorDetails getErrorDetails() {
        return error;
    }

    public boolean hasError() {
        return error != null;
    }

    public String getMessage() {
        return message;
    }

    @Nullable
    public String getEmptyIcon() {
        return emptyIcon;
    }

    @Nullable
    public String getEmptyText() {
        return emptyText;
    }

    @Override
    public void preprocess() {
        if (objects != null) {
            // The index is the list position, so skipped non-content objects still use one:
            // [content, other, content] gives indices 0 and 2.
            for (int i = 0; i < objects.size(); i++) {
                CODESObject object = objects.get(i);
                if (object instanceof CODESContentObject) {
                    ((CODESContentObject) object).setContentIndex(i);
                }
            }
        }
    }

    @Override
    public String toString() {
        return LOG_GSON.toJson(this);
    }
}
