/*
 * Holds the display settings for reaction, share, comment and bookmark actions.
 */
package com.prinorix.entity.social;

import java.io.Serializable;

public class Interactions implements Serializable {

    private InteractionItem reaction;
    private InteractionItem share;
    private InteractionItem comment;
    private InteractionItem bookmark;

    /**
     * Each enabled check needs its item to be present and its display flag to be true.
     */
    public boolean reactionEnabled() {
        return reaction != null && reaction.getDisplay();
    }

    public boolean shareEnabled() {
        return share != null && share.getDisplay();
    }

    public boolean commentsEnabled() {
        return comment != null && comment.getDisplay();
    }
    
    public boolean bookmarksEnabled() {
        return bookmark != null && bookmark.getDisplay();
    }


    public static class InteractionItem implements Serializable {
        private Boolean display;

        public boolean getDisplay() {
            // A missing flag reads as false, so an action stays hidden unless its display is set.
            return display == null ? false : display;
        }
    }

}
