/*
 * Adapts the shared playback controls to D-pad navigation on a TV. A KeyNavigator runs over an
 * ordered list with play and pause first and four lower buttons after them. A nested callback
 * turns each direction key into a focus move or a seek. Left and right on play or pause nudge the
 * seek bar, and the jump to that spot waits until presses stop for 1.5 seconds.
 */
package com.prinorix.playback.player;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.View;

import com.prinorix.R;
import com.prinorix.tv.util.DefaultKeyNavigationCallback;
import com.prinorix.tv.util.KeyNavigator;
import com.prinorix.ui.utils.FocusedEffectStateListDrawable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import timber.log.Timber;

public class TvPlaybackControlView extends PlaybackControlView {

    private KeyNavigator keyNavigator;
    private final Set<View> lowerNavigableControls = new HashSet<>();
    private final Set<View> playPauseControls = new HashSet<>();

    public TvPlaybackControlView(final Context context) {
        super(context);
        initNavigation();
    }

    public TvPlaybackControlView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initNavigation();
    }

    public TvPlaybackControlView(final Context context,
                                 final AttributeSet attrs,
                                 final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initNavigation();
    }

    /**
     * Runs after the superclass constructor, so it reads whatever that constructor left in the
     * button fields. The list order fixes the indices the class relies on: 0 play, 1 pause, 2
     * backward, 3 rewind, 4 forward, 5 jump.
     */
    private void initNavigation() {
        final List<View> focusables = new ArrayList<>();
        focusables.addAll(getPlayPauseControls());
        focusables.addAll(getLowerNavigableControls());

        keyNavigator = new KeyNavigator(focusables);
        keyNavigator.setKeyNavigationCallback(new KeyNavigationCallback());
        lowerNavigableControls.addAll(getLowerNavigableControls());
        playPauseControls.addAll(getPlayPauseControls());
    }

    @Override
    public void initFocus() {
        setFocusToPlayPause();
    }

    @Override
    protected Drawable wrapButtonDrawable(final @DrawableRes int drawableId) {
        return new FocusedEffectStateListDrawable(getResources().getDrawable(drawableId));
    }

    private List<View> getLowerNavigableControls() {
        return Arrays.asList(backwardButton, rewindButton, forwardButton, jumpButton);
    }

    private List<View> getPlayPauseControls() {
        return Arrays.asList(playButton, pauseButton);
    }

    @Override
    protected void updateAspectButtonState() {
        aspectButton.setVisibility(GONE);
    }

    /**
     * Picks index 0 when the play button is visible and otherwise picks pause at index 1, so focus
     * lands on the toggle that is showing.
     */
    private void setFocusToPlayPause() {
        final int playPauseIndex = keyNavigator.getFocusableViews().get(0).getVisibility() == VISIBLE
                ? 0
                : 1;
        keyNavigator.setFocusToView(playPauseIndex);
    }

    @Override
    protected void onVideoReady() {
        super.onVideoReady();
        setFocusToPlayPause();
    }

    @Override
    public void pause() {
        super.pause();
        keyNavigator.setFocusToView(playButton);
    }

    @Override
    public void play() {
        super.play();
        keyNavigator.setFocusToView(pauseButton);
    }

    /**
     * Scans forward from the index after startPosition and stops at the first visible view. If no
     * later view is visible, the result equals the list size. Example: with backward hidden and
     * rewind visible, a start of 1 gives 3.
     */
    private int nextVisibleItemPosition(final int startPosition) {
        int position = startPosition;
        do {
            position++;
        } while (position < keyNavigator.getFocusableViews().size()
                && keyNavigator.getFocusableViews().get(position).getVisibility() != VISIBLE);
        return position;
    }

    private class KeyNavigationCallback extends DefaultKeyNavigationCallback {

        @Override
        public boolean onNavigationDown(final View view) {
            if (playPauseControls.contains(view)) {
                 // Starting from the last play/pause index makes the scan begin at index 2, so
                 // down lands on the leftmost visible lower button.
                 keyNavigator.setFocusToView(nextVisibleItemPosition(playPauseControls.size() - 1));
            }
            return true;
        }

        @Override
        public boolean onNavigationUp(final View view) {
            if (lowerNavigableControls.contains(view)) {
                // Up from a lower button goes back to the visible play or pause control. Up from
                // play or pause moves nothing but still returns true.
                setFocusToPlayPause();
            }
            return true;
        }

        @Override
        public boolean onNavigationLeft(final View view) {
            if (playPauseControls.contains(view)) {
                scheduleSeekCheck();
                seekLeft();
            } else if (keyNavigator.getFocusIndex() > playPauseControls.size()) {
                keyNavigator.switchToPreviousFocusableView();
            }
            return true;
        }

        @Override
        public boolean onNavigationRight(final View view) {
            if (playPauseControls.contains(view)) {
                scheduleSeekCheck();
                seekRight();
            } else if (keyNavigator.getFocusIndex() != keyNavigator.getFocusableViews().size() - 1) {
                keyNavigator.switchToNextFocusableView();
            }
            return true;
        }

        @Override
        public boolean onNavigationBack(final View view) {
            return false;
        }

        @Override
        public boolean onCaptionsPressed(final View view) {
            selectClosedCaptions();
            return true;
        }

        @Override
        public boolean onAudioTrackPressed(final View view) {
            selectAudioTrack();
            return true;
        }

        private static final int SEEK_REACTION_DELAY = 1500;
        private long lastSeekTimestamp;

        /**
         * Each seek press records its time and replaces any pending check with one due 1.5 seconds
         * later. A burst of presses therefore leads to a single jump. Together with
         * restartProgressUpdates, stopProgressUpdates brackets the whole seek.
         */
        private void scheduleSeekCheck() {
            stopProgressUpdates();
            lastSeekTimestamp = System.currentTimeMillis();
            removeCallbacks(checkSeekProcessAction);
            postDelayed(checkSeekProcessAction, SEEK_REACTION_DELAY);
        }

        private final Runnable checkSeekProcessAction = () -> checkSeekProcess();

        // Applies the seek only once the user has stopped seeking for the reaction delay.
        private void checkSeekProcess() {
            if (System.currentTimeMillis() - lastSeekTimestamp >= SEEK_REACTION_DELAY) {
                removeCallbacks(checkSeekProcessAction);
                jumpToSeekbarProgress(progressBar);
                restartProgressUpdates();
            } else {
                // Rescheduling also resets the timestamp, so the next check waits a full delay.
                // Example: presses at 0 and 1000 ms leave a single check due at 2500 ms, when 1500
                // ms have passed and the jump is applied.
                scheduleSeekCheck();
            }
        }
    }

    private void seekRight() {
        Timber.i("seek right");
        // Steps by a tenth of the bar's maximum, truncated to int. With a max of 3600, each press
        // moves the bar by 360.
        updateProgress((int) (0.1 * progressBar.getMax()));
    }

    private void seekLeft() {
        Timber.i("seek left");
        updateProgress(-(int) (0.1 * progressBar.getMax()));
    }

    /**
     * Clamps to 0..max, so a step of -360 from progress 100 sets 0 rather than -260.
     */
    private void updateProgress(final int changeValue) {
        int newProgress = progressBar.getProgress() + changeValue;
        if (newProgress < 0) {
            newProgress = 0;
        } else if (newProgress > progressBar.getMax()) {
            newProgress = progressBar.getMax();
        }
        progressBar.setProgress(newProgress);
    }

    @Override
    public void show() {
        int oldVisibility = getVisibility();
        super.show();
        // Focus is reset only when super.show() changed the visibility. Calling show() on a panel
        // that is already visible keeps the user's current focus.
        if (getVisibility() != oldVisibility) {
            setFocusToPlayPause();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_tv_playback_control;
    }
}
