package com.prinorix.manager.routing.custom;

import android.support.annotation.Nullable;

import com.prinorix.entity.social.Post;
import com.prinorix.manager.routing.RoutingManager;

/**
 * Routing payload carrying the post whose comments are shown.
 */
public class CommentsObject implements RoutingManager.CustomObject {
    /**
     * May be null, so callers of getPost must handle a missing post.
     */
    @Nullable
    private Post post;

    /**
     * Constructor.
     *
     * @param post The post to provide.
     */
    public CommentsObject(@Nullable Post post) {
        // Stores the given instance itself, so later changes to that post show through here.
        this.post = post;
    }

    @Nullable
    public Post getPost() {
        return post;
    }
}
