/*
 * TV variant of the parental controls screen, driven by the D-pad rather than by touch. After the
 * shared view setup, the preschool and radio lock toggles get a focus-dependent text color. They
 * are then registered, in that order, with a KeyNavigator whose left and right keys flip the
 * focused toggle. Flipping fires the listeners attached by the parent class, so each key press is
 * saved at once. The volume seek bars and their titles are hidden, and focus returns to the first
 * registered toggle on every resume.
 */
package com.prinorix.ui.tools;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.prinorix.R;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.tv.util.KeyNavigator;

import java.util.Arrays;
import java.util.List;

import java8.util.stream.RefStreams;
import java8.util.stream.StreamSupport;

public class TVParentControlsFragment extends AbstractParentControlsFragment {

    private KeyNavigator keyNavigator;

    @ColorInt
    protected int appColor;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read in onCreate so it is set before onCreateView builds the color lists; falls back to
        // 0 when there is no theme.
        appColor = theme.map(Theme::getAppColor).orElse(0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        List<ToggleButton> toggles = Arrays.asList(preschoolLockButton, radioLockButton);
        StreamSupport.stream(toggles).forEach(this::setupToggleButton);

        keyNavigator = new KeyNavigator(toggles);
        keyNavigator.setKeyNavigationCallback(new KeyNavigationCallbackImpl(keyNavigator));

        return rootView;
    }

    private void setupToggleButton(ToggleButton toggleButton) {
        // Focused toggles use the app color and all others black; the empty state set matches
        // everything, so it must stay last.
        ColorStateList csl = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_focused},
                        new int[]{}
                },
                new int[]{appColor, Color.BLACK}
        );
        toggleButton.setTextColor(csl);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks the navigator for position 0 of its list, which is the preschool lock toggle.
        keyNavigator.setFocusToView(0);
    }

    @Override
    protected void setupSeekbars(View rootView) {
        RefStreams.of(
                effectVolumeSeekBar,
                effectsVolumeTitle,
                musicVolumeSeekBar,
                musicVolumeTitle
        ).forEach(view -> view.setVisibility(View.GONE));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tv_parent_controls;
    }

    private class KeyNavigationCallbackImpl extends KeyNavigator.KeyNavigatorDefaultCallback {

        public KeyNavigationCallbackImpl(KeyNavigator keyNavigator) {
            super(keyNavigator);
        }

        /*
         * Toggle the focused ParentControl option on Left key press
         */
        @Override
        public boolean onNavigationLeft(View currentView) {
            ((ToggleButton) currentView).toggle();
            // Reports the key as consumed; toggle() goes through the parent's change listener, so
            // the new state is saved right away.
            return true;
        }

        /*
         * Toggle the focused ParentControl option on Right key press
         */
        @Override
        public boolean onNavigationRight(View currentView) {
            ((ToggleButton) currentView).toggle();
            return true;
        }

    }
}
