/*
 * Immutable event carrying the chosen PollChoice as is, with no other selection data.
 */
package com.prinorix.event;

import com.prinorix.entity.cues.PollChoice;

/**
 * Class posted when the user picks a choice of a poll
 */

public class PollChoiceSelectedEvent {
    private final PollChoice pollChoice;

    public PollChoiceSelectedEvent(PollChoice pollChoice) {
        this.pollChoice = pollChoice;
    }

    public PollChoice getPollChoice() {
        return pollChoice;
    }
}
