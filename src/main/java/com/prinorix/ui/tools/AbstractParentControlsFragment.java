/*
 * Builds the parental controls screen shared by the phone and TV variants. The factory picks the
 * subclass, and onCreateView inflates that subclass's layout, wires each lock toggle to its stored
 * preference, then hands the volume views to the subclass. Each toggle reads its saved state
 * before it gets a listener, so only later changes are written back through SharedPreffUtils.
 * onResume reads the current radio feature state and shows or hides the radio lock row every time
 * the screen returns. Subclasses supply the layout and handle the seek bars, and every protected
 * view field is assigned before setupSeekbars runs.
 */
package com.prinorix.ui.tools;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.app.Common;
import com.prinorix.livedata.RadioServiceLiveData;
import com.prinorix.ui.base.rows.BaseToolsFragment;
import com.prinorix.utils.CODESViewUtils;
import com.prinorix.utils.SharedPreffUtils;

public abstract class AbstractParentControlsFragment extends BaseToolsFragment {

    protected ToggleButton preschoolLockButton;
    protected ToggleButton externalLockButton;

    protected ToggleButton narrationButton;

    protected ToggleButton radioLockButton;

    private TextView radioLockTitle;

    protected TextView musicVolumeTitle;
    protected SeekBar musicVolumeSeekBar;
    protected TextView effectsVolumeTitle;
    protected SeekBar effectVolumeSeekBar;

    /**
     * Returns the TV subclass when Common.isTV() is true and the phone subclass otherwise, so
     * callers get the right layout and seek bar handling without branching themselves.
     */
    public static AbstractParentControlsFragment newInstance() {
        return Common.isTV() ? new TVParentControlsFragment() : new ParentControlsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutId(), container, false);

        // The title is set before updateToolBar(rootView) so that call sees the parental controls
        // heading.
        title = getString(R.string.parental_controls);
        updateToolBar(rootView);

        TextView preschoolLockTitle = rootView.findViewById(R.id.text_parent_control);
        setUpFonts(preschoolLockTitle);

        TextView narrationTitle = rootView.findViewById(R.id.disableNarration);
        setUpFonts(narrationTitle);

        radioLockTitle = rootView.findViewById(R.id.text_parent_control_radio);
        setUpFonts(radioLockTitle);

        preschoolLockButton = rootView.findViewById(R.id.toggleButtonParentControl);
        // setChecked runs before the listener is attached, so loading the stored value does not
        // write it straight back to preferences; the same order is kept for every toggle below.
        preschoolLockButton.setChecked(SharedPreffUtils.isEnabledParentalControl());
        preschoolLockButton.setOnCheckedChangeListener((buttonView, isChecked) -> SharedPreffUtils.setEnabledParentControl(isChecked));

        externalLockButton = rootView.findViewById(R.id.toggle_disable_external_links);
        TextView externalLockTitle = rootView.findViewById(R.id.txt_disable_external_links);
        // On TV the external links option is hidden and neither read nor wired, so its stored
        // value is left untouched there.
        if (Common.isTV()) {
            externalLockButton.setVisibility(View.GONE);
            externalLockTitle.setVisibility(View.GONE);
        } else {
            setUpFonts(externalLockTitle);
            externalLockButton.setChecked(SharedPreffUtils.isDisabledExternalLink());
            externalLockButton.setOnCheckedChangeListener((buttonView, isChecked) -> SharedPreffUtils.setDisableExternalLink(isChecked));
        }

        radioLockButton = rootView.findViewById(R.id.toggleButtonParentControlRadio);
        radioLockButton.setChecked(SharedPreffUtils.isRadioDisabled());
        radioLockButton.setOnCheckedChangeListener((buttonView, isChecked) -> SharedPreffUtils.setDisableRadio(isChecked));

        narrationButton = rootView.findViewById(R.id.toggleNarration);

        if (Common.isTV()) {
            rootView.findViewById(R.id.disableNarration).setVisibility(View.GONE);
            narrationButton.setVisibility(View.GONE);
        } else {
            narrationButton.setChecked(SharedPreffUtils.isDisabledNarration());
            narrationButton.setOnCheckedChangeListener((buttonView, isChecked) -> SharedPreffUtils.setDisableNarration(isChecked));
        }

        // All four volume views are looked up here so they are assigned before setupSeekbars reads
        // them.
        effectVolumeSeekBar = rootView.findViewById(R.id.effect_volume_seek_bar);
        effectsVolumeTitle = rootView.findViewById(R.id.tvEffectsVolume);

        musicVolumeTitle = rootView.findViewById(R.id.tvMusicVolume);
        musicVolumeSeekBar = rootView.findViewById(R.id.music_volume_seek_bar);

        setupSeekbars(rootView);

        return rootView;
    }

    /**
     * Called as the last step of onCreateView, after every protected view field is set; receives
     * the inflated root view.
     */
    protected abstract void setupSeekbars(View rootView);

    @LayoutRes
    protected abstract int getLayoutId();

    /**
     * Tolerates null because findViewById yields null when a layout lacks the id; otherwise
     * applies the default shadow layer, then the primary font's typeface.
     */
    protected void setUpFonts(@Nullable TextView textView) {
        if (textView != null) {
            CODESViewUtils.setDefaultShadowLayer(textView);
            textView.setTypeface(App.graph().fontManager().getPrimaryFont().getTypeFace());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The radio lock is only offered while the radio feature is enabled
        if (!RadioServiceLiveData.instance().radioEnabled()) {
            radioLockTitle.setVisibility(View.GONE);
            radioLockButton.setVisibility(View.GONE);
        } else {
            radioLockTitle.setVisibility(View.VISIBLE);
            radioLockButton.setVisibility(View.VISIBLE);
        }
    }
}
