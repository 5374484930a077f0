/*
 * One answer option of a poll: link, highlighted text, vote count and total, a correctness flag
 * and a mode. The getters turn missing numbers into 0, a missing flag into false and a missing
 * mode into Poll.Mode.EMPTY.
 */
package com.prinorix.entity.cues;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.prinorix.entity.CODESContentObject;
import com.prinorix.utils.CodesObjectVisitor;

public class PollChoice extends CODESContentObject {

    @Nullable
    private String link;
    @Nullable
    private String highlightedText;
    @Nullable
    private Integer count;
    @Nullable
    private Integer total;
    @Nullable
    private Boolean correctOption;
    @Nullable
    private String pollMode;

    @Override
    public ObjectType getType() {

        return ObjectType.CUE_PACKAGE_POLL_CHOICE;
    }

    @Override
    public void accept(CodesObjectVisitor visitor) {

        visitor.visit(this);
    }

    @NonNull
    @Poll.PollMode
    public String getPollMode() {

        // Falling back to EMPTY keeps the NonNull promise: a choice without a mode matches neither
        // RESULTS nor CHOICES in an equals check.
        return pollMode != null ? pollMode : Poll.Mode.EMPTY;
    }

    @Nullable
    public String getLink() {

        return link;
    }

    @Nullable
    public String getHighlightedText() {

        return highlightedText;
    }

    public int getCount() {

        return count != null ? count : 0;
    }

    public int getTotal() {

        return total != null ? total : 0;
    }

    public boolean getCorrectOption() {

        return correctOption != null ? correctOption : false;
    }
}
