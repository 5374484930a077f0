/*
 * Holds a post's reactions, its comment and share counts as strings, and its interaction settings.
 */
package com.prinorix.entity.social;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import java8.util.Optional;

public class Social implements Serializable {

    private List<Reaction> reactions;

    private String numComments;

    private String numShares;

    private Interactions interactions;

    /**
     * Returns an immutable empty list rather than null when no reactions are set.
     */
    public List<Reaction> getReactions() {
        if (reactions == null) {
            return Collections.emptyList();
        }

        return reactions;
    }

    public void setReactions(List<Reaction> reactions) {
        this.reactions = reactions;
    }

    public String getNumComments() {
        return numComments;
    }

    /**
     * Changes the count only when the string is non-empty and all digits; for example, "12"
     * becomes "13" when incrementing, and "n/a" stays as it is.
     */
    public void updateNumComments(boolean increment) {
        if (!TextUtils.isEmpty(numComments) && TextUtils.isDigitsOnly(numComments)) {
            int count = Integer.parseInt(numComments);
            if (increment) {
                count++;
            } else {
                count--;
            }

            numComments = String.valueOf(count);
        }
    }

    public void setNumComments(String numComments) {
        this.numComments = numComments;
    }

    public String getNumShares() {
        return numShares;
    }

    public void setNumShares(String numShares) {
        this.numShares = numShares;
    }

    /**
     * Wraps the field in the java8.util Optional, so callers handle a missing value without a null
     * check.
     */
    public Optional<Interactions> getInteractions() {
        return Optional.ofNullable(interactions);
    }
}
