/*
 * Video suggestion content: the first object of the next container serves as the next episode,
 * plus a suggested content array that preprocess numbers by position from zero.
 */
package com.prinorix.network.content;

import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.Video;
import com.prinorix.network.Preprocessable;

public class VideoSuggestionsContent extends BaseContent implements Preprocessable {
    /**
     * Shared zero-length array returned when there are no suggestions, so callers can loop without
     * a null check.
     */
    private static final CODESContentObject[] EMPTY_CONTENT = new CODESContentObject[0];
    private ObjectContainer<Video> next;
    private ObjectContainer<CODESContentObject> suggested;

    public Video getNextEpisode() {
        return next != null ? next.getFirst() : null;
    }

    public CODESContentObject[] getSuggestedContent() {
        return suggested != null ? suggested.getObjects() : EMPTY_CONTENT;
    }

    @Override
    public void preprocess() {
        CODESContentObject[] array = getSuggestedContent();
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                array[i].setContentIndex(i);
            }
        }
    }
}
