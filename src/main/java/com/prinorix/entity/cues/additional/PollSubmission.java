/*
 * Serializable record of one poll answer: the poll, the chosen option and, optionally, the content
 * object it relates to. All three are final and set once in the constructor.
 */
package com.prinorix.entity.cues.additional;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.cues.Poll;
import com.prinorix.entity.cues.PollChoice;

import java.io.Serializable;

public class PollSubmission implements Serializable {
    @NonNull
    private final Poll poll;

    @NonNull
    private final PollChoice pollChoice;

    /**
     * Null when the submission has no related content object, so callers must check the getter's
     * result.
     */
    @Nullable
    private final CODESContentObject contentObject;

    /**
     * Stores the given references as they are, without copying them or checking them for null; the
     * NonNull markers are annotations only.
     */
    public PollSubmission(@NonNull Poll poll, @NonNull PollChoice pollChoice, @Nullable CODESContentObject contentObject) {
        this.poll = poll;
        this.pollChoice = pollChoice;
        this.contentObject = contentObject;
    }

    public Poll getPoll() {
        return poll;
    }

    public PollChoice getPollChoice() {
        return pollChoice;
    }

    public @Nullable
    CODESContentObject getContentObject() {
        return contentObject;
    }
}
