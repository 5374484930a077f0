/*
 * Stand-in for ExoPlayer's Timeline: the windows of the prepared media and whether each is
 * seekable or dynamic (live). Not the library's code.
 */
package com.google.android.exoplayer2;

/**
 * A Window here holds only isSeekable and isDynamic, unlike ExoPlayer's Window, which also carries
 * positions and durations.
 */
public abstract class Timeline {

    /**
     * One window of a timeline. Filled in by getWindow, so one instance can be reused.
     */
    public static final class Window {

        /** Whether the position can be moved within this window. */
        public boolean isSeekable;

        /** Whether this window may still change, as a live stream does. */
        public boolean isDynamic;
    }

    /** A timeline with no windows, as a player has before a source is prepared. */
    public static final Timeline EMPTY = new Timeline() {
        @Override
        public int getWindowCount() {
            return 0;
        }

        @Override
        public Window getWindow(int windowIndex, Window window) {
            throw new IndexOutOfBoundsException("Empty timeline: " + windowIndex);
        }
    };

    public abstract int getWindowCount();

    /**
     * Fills in the given window for the window at windowIndex and returns it.
     */
    public abstract Window getWindow(int windowIndex, Window window);

    public final boolean isEmpty() {
        return getWindowCount() == 0;
    }
}
