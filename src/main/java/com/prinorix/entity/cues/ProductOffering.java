/*
 * Product offering package: logo URL, list of featured content, prompt, notice, restore and terms
 * texts, and an optional Skip block. getFeatured never returns null, and getSkip wraps the
 * nullable block in a java8.util Optional, so callers check whether it is present.
 */
package com.prinorix.entity.cues;

import android.support.annotation.Nullable;

import com.prinorix.entity.CODESContentObject;
import com.prinorix.utils.CodesObjectVisitor;

import java.util.ArrayList;
import java.util.List;

import java8.util.Optional;

public class ProductOffering extends CODESContentObject {

    @Nullable
    private String logoUrl;
    @Nullable
    private List<CODESContentObject> featured;
    @Nullable
    private String featuredText;
    @Nullable
    private String prompt;
    @Nullable
    private String notice;
    @Nullable
    private String restoreText;
    @Nullable
    private String terms;
    @Nullable
    private Skip skip;

    @Override
    public ObjectType getType() {

        return ObjectType.CUE_PRODUCT_OFFERING;
    }

    @Override
    public void accept(CodesObjectVisitor visitor) {

        visitor.visit(this);
    }

    @Nullable
    public String getLogoUrl() {

        return logoUrl;
    }

    public List<CODESContentObject> getFeatured() {

        // Stores a new empty list in the field, so items added through the returned list stay on
        // this object.
        if (featured == null) {

            featured = new ArrayList<>();
        }

        return featured;
    }

    @Nullable
    public String getFeaturedText() {

        return featuredText;
    }

    @Nullable
    public String getPrompt() {

        return prompt;
    }

    @Nullable
    public String getNotice() {

        return notice;
    }

    @Nullable
    public String getRestoreText() {

        return restoreText;
    }

    @Nullable
    public String getTerms() {

        return terms;
    }

    public Optional<Skip> getSkip() {

        return Optional.ofNullable(skip);
    }

    public static class Skip {

        @Nullable
        private String enabled;
        @Nullable
        private String prompt;
        @Nullable
        private String link;
        @Nullable
        private String skip;

        /**
         * Skipping is allowed if either enabled or skip holds any string other than "0". For
         * example, enabled "0" with skip "1" gives true, while null with "0" gives false.
         */
        public boolean canSkip() {

            return (enabled != null && !"0".equals(enabled)) || (skip != null && !"0".equals(skip));
        }

        @Nullable
        public String getPrompt() {

            return prompt;
        }

        @Nullable
        public String getLink() {

            return link;
        }
    }
}
