/*
 * Keeps a user's social profile data, with counts and the follow flag stored as strings. The
 * increment and decrement methods parse a count, change it and write it back as a string,
 * returning the new stored value. A count that cannot be parsed is treated as zero. Decrements
 * never go below zero.
 */
package com.prinorix.entity.profile;

import android.text.TextUtils;

import com.prinorix.utils.Utils;

import java.io.Serializable;

public final class UserSocial implements Serializable {

    private String biography;
    private String numFollowers;
    private String numFollowing;
    private String isFollowing;
    private String numPosts;

    public String getBiography() {
        return biography;
    }

    public String getNumFollowers() {
        return numFollowers;
    }

    public String getNumFollowing() {
        return numFollowing;
    }

    public String getNumPosts() {
        return numPosts;
    }

    /**
     * Only a non-empty string of digits is parsed. Anything else yields 0, including "-3", since
     * the minus sign is not a digit.
     */
    public int getPostsInt() {
        if (!TextUtils.isEmpty(numPosts) && TextUtils.isDigitsOnly(numPosts)) {
            return Integer.parseInt(numPosts);
        }
        return 0;
    }

    public boolean isFollowing() {
        // Case-insensitive, so "TRUE" counts as following. Null or any other text reads as false.
        return "true".equalsIgnoreCase(isFollowing);
    }

    public void setBiography(String biography) {
        this.biography = biography;
    }

    public void setNumFollowers(String numFollowers) {
        this.numFollowers = numFollowers;
    }

    public void setNumFollowing(String numFollowing) {
        this.numFollowing = numFollowing;
    }

    public void setNumPosts(String numPosts) {
        this.numPosts = numPosts;
    }

    public void setFollowing(boolean following) {
        isFollowing = following ? "true" : "false";
    }

    public String decrementNumPosts() {
        int posts = getPostsInt();
        // At zero or on an unparseable value the field is left untouched, so the returned string
        // may be null or non-numeric.
        if (posts > 0) {
            numPosts = String.valueOf(--posts);
        }
        return numPosts;
    }

    public String incrementNumPosts() {
        int posts = getPostsInt();
        // An unparseable or missing count is treated as 0, so the result becomes "1".
        numPosts = String.valueOf(++posts);
        return numPosts;
    }

    public String decrementNumFollowers() {
        // The follower and following counts are parsed with Utils.parseIntValue using a default of
        // 0. Their increment and decrement behave like the posts versions.
        int followers = Utils.parseIntValue(getNumFollowers(), 0);
        if (followers > 0) {
            numFollowers = String.valueOf(--followers);
        }
        return numFollowers;
    }

    public String incrementNumFollowers() {
        int followers = Utils.parseIntValue(getNumFollowers(), 0);
        numFollowers = String.valueOf(++followers);
        return numFollowers;
    }

    public String decrementNumFollowing() {
        int following = Utils.parseIntValue(getNumFollowing(), 0);
        if (following > 0) {
            numFollowing = String.valueOf(--following);
        }
        return numFollowing;
    }

    public String incrementNumFollowing() {
        int following = Utils.parseIntValue(getNumFollowing(), 0);
        numFollowing = String.valueOf(++following);
        return numFollowing;
    }
}
