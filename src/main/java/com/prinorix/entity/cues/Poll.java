/*
 * Poll package of a cue: nullable type, prompt, mode and state strings plus a premium flag. The
 * allowed values are string constants in the nested Type, Mode and State holders. The isType,
 * isMode and isState methods each test a given value against the matching field, and
 * requirePremium treats a missing flag as false.
 */
package com.prinorix.entity.cues;

import android.support.annotation.Nullable;

import com.prinorix.entity.CODESContentObject;
import com.prinorix.utils.CodesObjectVisitor;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Poll extends CODESContentObject {

    @Retention(RetentionPolicy.SOURCE)
    @interface PollType {}

    /**
     * Private constructor, so no instance is made; the compile-time constants are read as
     * Poll.Type.CORRECT_ANSWER and so on.
     */
    public final class Type {

        private Type() {}

        public static final String CORRECT_ANSWER = "correct_answer";
        public static final String MOST_POPULAR = "most_popular";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface PollMode {}

    public final class Mode {

        private Mode() {}

        public static final String RESULTS = "results";
        public static final String CHOICES = "choices";
        /**
         * PollChoice.getPollMode returns this value when its own mode is missing.
         */
        public static final String EMPTY = "";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface PollState {}

    public final class State {

        private State() {}

        public static final String INCOMPLETE = "incomplete";
        public static final String COMPLETED = "completed";
        public static final String FAILED = "failed";
    }

    @Nullable
    private String pollType;
    @Nullable
    private String prompt;
    @Nullable
    private String pollMode;
    @Nullable
    private String pollState;
    @Nullable
    private Boolean requirePremium;

    @Override
    public ObjectType getType() {

        return ObjectType.CUE_PACKAGE_POLL;
    }

    @Override
    public void accept(CodesObjectVisitor visitor) {

        visitor.visit(this);
    }

    @Nullable
    public String getPollType() {

        return pollType;
    }

    /**
     * A null argument gives false even if the stored type is also null. Otherwise the match is
     * exact and case-sensitive. isMode and isState follow the same rule.
     */
    public boolean isType(@Nullable @PollType String pollType) {

        return pollType != null && pollType.equals(getPollType());
    }

    @Nullable
    public String getPrompt() {

        return prompt;
    }

    @Nullable
    public String getPollMode() {

        return pollMode;
    }

    public boolean isMode(@Nullable @PollMode String pollMode) {

        return pollMode != null && pollMode.equals(getPollMode());
    }

    @Nullable
    public String getPollState() {

        return pollState;
    }

    public boolean isState(@Nullable @PollState String pollState) {

        return pollState != null && pollState.equals(getPollState());
    }

    public boolean requirePremium() {

        return requirePremium != null && requirePremium;
    }
}
