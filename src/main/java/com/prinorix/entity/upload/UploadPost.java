/*
 * Carries the data for a new post to upload as an immutable Serializable value: a body and post
 * type, plus an optional reposted post, category, link and media attachments. Each field is set
 * once in the constructor and only read after that.
 */
package com.prinorix.entity.upload;

import android.support.annotation.Nullable;

import com.prinorix.entity.gallery.MediaItem;
import com.prinorix.entity.social.CODESCategory;
import com.prinorix.entity.social.Link;
import com.prinorix.entity.social.Post;

import java.io.Serializable;
import java.util.List;

public class UploadPost implements Serializable {

    private final String body;
    private final String postType;

    @Nullable
    private final Post repostItem;

    @Nullable
    private final CODESCategory category;

    @Nullable
    private final Link link;

    /**
     * The list is stored as passed, not copied, so changes the caller makes to it appear here.
     */
    @Nullable
    private final List<MediaItem> attachments;

    public UploadPost(String body,
                      String postType,
                      @Nullable Post repostItem,
                      @Nullable CODESCategory category,
                      @Nullable Link link,
                      @Nullable List<MediaItem> attachments) {
        this.body = body;
        this.postType = postType;
        this.repostItem = repostItem;
        this.category = category;
        this.link = link;
        this.attachments = attachments;
    }

    public String getBody() {
        return body;
    }

    public String getPostType() {
        return postType;
    }

    @Nullable
    public Post getRepostItem() {
        return repostItem;
    }

    @Nullable
    public CODESCategory getCategory() {
        return category;
    }

    @Nullable
    public Link getLink() {
        return link;
    }

    @Nullable
    public List<MediaItem> getAttachments() {
        return attachments;
    }
}
