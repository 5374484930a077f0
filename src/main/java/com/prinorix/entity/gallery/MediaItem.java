/*
 * Mutable description of one picked media item: only the video flag is fixed at construction, and
 * every other field is set afterwards through setters. Width, height and orientation stay 0 until
 * set, and the content provider id stays -1. Being Serializable, the item carries all its fields,
 * paths included, when serialized.
 */
package com.prinorix.entity.gallery;

import java.io.Serializable;

/**
 * An image or video of the device's media store, picked as an attachment of a post.
 */
public class MediaItem implements Serializable {

    /**
     * Final, so an item cannot switch between image and video after creation.
     */
    private final boolean video;
    /**
     * Id of the item in the media store; -1 when unknown.
     */
    private long contentProviderId = -1;
    private String fileUri;
    private String thumbnailUri;
    private int width;
    private int height;
    private int orientation;

    public MediaItem(boolean video) {
        this.video = video;
    }

    public boolean isVideo() {
        return video;
    }

    public long getContentProviderId() {
        return contentProviderId;
    }

    /**
     * Setting -1 marks the id as unknown again.
     */
    public void setContentProviderId(long contentProviderId) {
        this.contentProviderId = contentProviderId;
    }

    /**
     * Path of the media file.
     */
    public String getFileUri() {
        return fileUri;
    }

    public void setFileUri(String fileUri) {
        this.fileUri = fileUri;
    }

    /**
     * Path of a ready thumbnail; null until one was looked up through the media store id.
     */
    public String getThumbnailUri() {
        return thumbnailUri;
    }

    public void setThumbnailUri(String thumbnailUri) {
        this.thumbnailUri = thumbnailUri;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Rotation of the image in degrees (0, 90, 180 or 270).
     */
    public int getOrientation() {
        return orientation;
    }

    /**
     * Any int is stored; the range of four angles is not enforced here.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
