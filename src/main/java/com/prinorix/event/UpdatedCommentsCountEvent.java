/*
 * Immutable event telling listeners to move a post's comment count by one: up when incrementCount
 * is true and down otherwise, so a post showing 5 comments goes to 6 or 4.
 */
package com.prinorix.event;

/**
 * Class posted when a comment was added to or removed from a post
 */

public class UpdatedCommentsCountEvent {
    private final String postId;
    private final boolean incrementCount;

    /**
     * @param postId         primary id of the commented post
     * @param incrementCount true when a comment was added, false when one was removed
     */
    public UpdatedCommentsCountEvent(String postId, boolean incrementCount) {
        this.postId = postId;
        this.incrementCount = incrementCount;
    }

    public String getPostId() {
        return postId;
    }

    public boolean isIncrementCount() {
        return incrementCount;
    }
}
