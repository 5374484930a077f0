/*
 * Holds a gamification record of points, level, rank and state, with the state compared against
 * the string constants in State.
 */
package com.prinorix.entity.row;

import android.support.annotation.Nullable;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Gamification implements Serializable {

    /**
     * Source-only annotation used as a holder for the allowed state strings.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface State {
        String NEW = "new";
        String FAILED = "failed";
        String COMPLETED = "completed";
    }

    private String points;
    private Level level;
    private String rank;
    private String state;

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    @Nullable
    public Level getLevel() {
        return level;
    }

    @Nullable
    public String getRank() {
        return rank;
    }

    public String getState() {
        return state;
    }
    public void setState (String state) { this.state = state; }

    public boolean isState(@Nullable String state) {
        // A null argument always yields false, even when the stored state is also null.
        return state != null && state.equals(getState());
    }
    public boolean lockedState() {
        // True only for "failed" or "completed". The "new" state, null and any other value are not
        // locked.
        return State.FAILED.equals(state) || State.COMPLETED.equals(state);
    }

}
