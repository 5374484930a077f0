/*
 * Mutable state of one reaction kind; the id has no setter, so it stays null on objects built with
 * the constructor.
 */
package com.prinorix.entity.social;

import java.io.Serializable;

/**
 * One reaction of a post: how many users chose it and whether the current user did.
 */
public class Reaction implements Serializable {

    private String id;

    private int count;

    private boolean enabled;

    public Reaction(int count, boolean enabled) {
        this.count = count;
        this.enabled = enabled;
    }

    public String getId() {
        return id;
    }

    public int getReactionsCount() {
        return count;
    }

    /**
     * The count is replaced, not adjusted, so a caller toggling a reaction computes the new count
     * itself and sets the enabled flag separately.
     */
    public void setReactionsCount(int count) {
        this.count = count;
    }

    /**
     * True when the current user chose this reaction.
     */
    public boolean isReactionEnabled() {
        return enabled;
    }

    public void setReactionEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
