/*
 * Holds the raw point values per event. A value such as "5" parses to 5, while "abc" or null lets
 * the caller's default apply.
 */
package com.prinorix.manager.configuration;

import com.prinorix.manager.configuration.plist.PListField;

/**
 * Gamification points per user event, as digit strings. A missing or non-numeric value falls
 * back to the caller's default.
 */
public final class UserEventValues extends BaseConfigEntity {

    @PListField("reaction")
    private String reaction;

    @PListField("comment")
    private String comment;

    /**
     * Points for sharing a post. It is read from the share_post key.
     */
    @PListField("share_post")
    private String sharePost;

    @PListField("repost")
    private String repost;

    @PListField("post")
    private String post;

    public String getReaction() {
        return reaction;
    }

    public String getComment() {
        return comment;
    }

    public String getSharePost() {
        return sharePost;
    }

    public String getRepost() {
        return repost;
    }

    public String getPost() {
        return post;
    }
}
