/*
 * Models a comment as a social object that can be recently viewed, holding its author, a
 * comma-separated permissions string and an optional enabled flag. getPermissionsList turns the
 * string into enum values, and isEnabled treats a missing flag as enabled.
 */
package com.prinorix.entity.social;

import android.text.TextUtils;

import com.prinorix.app.Common;
import com.prinorix.entity.CODESObject;
import com.prinorix.entity.RecentlyViewedItem;
import com.prinorix.entity.UserInfo;
import com.prinorix.utils.CodesObjectVisitor;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Comment extends CODESSocialObject implements RecentlyViewedItem {

    @SerializedName("user")
    private UserInfo userInfo;

    /**
     * The initializer calls the overridable getType, so in a Post this holds the POST typename,
     * not COMMENT.
     */
    protected String type = getType().getTypename();

    private String permissions;

    private Boolean isEnabled;

    @Override
    public CODESObject.ObjectType getType() {
        return CODESObject.ObjectType.COMMENT;
    }

    @Override
    public void accept(CodesObjectVisitor visitor) {
        visitor.visit(this);
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public String getPermissions() {
        return permissions;
    }

    /**
     * Splits on commas, trims each token and compares it case-insensitively with each
     * PostPermissions value; a token matching no value is skipped, and a repeated token is added
     * again. A null or empty string gives an empty list.
     */
    public List<Common.PostPermissions> getPermissionsList() {
        List<Common.PostPermissions> permissions = new ArrayList<>();
        if (!TextUtils.isEmpty(this.permissions)) {
            final String[] splitPermissions = this.permissions.split(",");

            for (String filter : splitPermissions) {
                for (Common.PostPermissions postPermissions : Common.PostPermissions.values()) {
                    if (filter.trim().equalsIgnoreCase(postPermissions.getValue())) {
                        permissions.add(postPermissions);
                        break;
                    }
                }
            }
        }

        return permissions;
    }

    public void setPermissions(String permissions) {
        this.permissions = permissions;
    }

    public boolean isEnabled() {
        // An absent flag counts as enabled.
        return isEnabled == null ? true : isEnabled;
    }

    public void setEnabled(Boolean enabled) {
        isEnabled = enabled;
    }
}
