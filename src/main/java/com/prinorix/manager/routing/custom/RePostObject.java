package com.prinorix.manager.routing.custom;

import android.support.annotation.Nullable;

import com.prinorix.entity.social.Post;
import com.prinorix.manager.routing.RoutingManager;

/**
 * Routing payload carrying the post to repost.
 */
public class RePostObject implements RoutingManager.CustomObject {
    /**
     * May be null; whoever handles the repost route must check getPost before use.
     */
    @Nullable
    private Post post;

    /**
     * Constructor.
     *
     * @param post The post to provide.
     */
    public RePostObject(@Nullable Post post) {
        this.post = post;
    }

    @Nullable
    public Post getPost() {
        return post;
    }
}
