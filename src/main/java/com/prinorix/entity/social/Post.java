/*
 * Models a post as a comment with social data and a helper that sizes its image from the first
 * package's thumbnail aspect ratio.
 */
package com.prinorix.entity.social;

import android.view.ViewGroup;

import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.CODESObject;
import com.prinorix.utils.CodesObjectVisitor;

public class Post extends Comment {

    private Social social;

    @Override
    public CODESObject.ObjectType getType() {
        return CODESObject.ObjectType.POST;
    }

    @Override
    public void accept(CodesObjectVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * Creates the Social once and keeps it, so later changes to its counts remain on this post.
     */
    public Social getSocial() {
        if (social == null) {
            social = new Social();
        }
        return social;
    }

    public int getImageHeight(int width) {
        if (!getPackages().isEmpty()) {
            // Assumes the first package is a CODESContentObject; for example, width 1080 with
            // aspect ratio 1.5 gives 720, and the int cast drops any fraction.
            return (int) (width / ((CODESContentObject) getPackages().get(0)).getThumbnailFormat().getAspectRatio());
        } else {
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }
}
