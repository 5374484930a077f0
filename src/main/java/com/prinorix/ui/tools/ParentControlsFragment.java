package com.prinorix.ui.tools;

import android.view.View;
import android.widget.SeekBar;

import com.prinorix.R;
import com.prinorix.utils.SharedPreffUtils;

/**
 * Parental controls on phones and tablets. Besides the locks it sets the books' effects and music
 * volumes, each stored as a percentage (0 to 100).
 */
public class ParentControlsFragment extends AbstractParentControlsFragment {

    private static final int MAX_VOLUME = 100;

    @Override
    protected void setupSeekbars(View rootView) {
        setUpFonts(effectsVolumeTitle);
        setUpFonts(musicVolumeTitle);

        effectVolumeSeekBar.setMax(MAX_VOLUME);
        effectVolumeSeekBar.setProgress(SharedPreffUtils.getEffectVolume());
        effectVolumeSeekBar.setOnSeekBarChangeListener(new VolumeChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                SharedPreffUtils.setEffectVolume(progress);
            }
        });

        musicVolumeSeekBar.setMax(MAX_VOLUME);
        musicVolumeSeekBar.setProgress(SharedPreffUtils.getMusicVolume());
        musicVolumeSeekBar.setOnSeekBarChangeListener(new VolumeChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                SharedPreffUtils.setMusicVolume(progress);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_parent_controls;
    }

    private abstract static class VolumeChangeListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
