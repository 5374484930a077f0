/*
 * Shows an ad video in a player view and lets the user pause or resume it with a check box, while
 * sizing the title bar and the check box to the parent's video size format. onViewCreated finds
 * the views and sizes them. attachContent hands the player view to adsService when bound, and
 * initContent refreshes the UI before opening the ad video in that view. updateUi starts
 * adsService's timer when no cue is playing, and onPause stops it when bound.
 */
package com.prinorix.playback.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.prinorix.R;
import com.prinorix.playback.VideoSizeFormat;
import com.prinorix.utils.Utils;
import com.google.android.exoplayer2.ui.PlayerView;

public class AdsVideoFragment extends AdsBaseFragment
{
    private PlayerView videoPlayerView;
    private CheckBox pauseCheckBox;
    private View titleLayout;

    public static AdsVideoFragment newInstance()
    {
        return new AdsVideoFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_ads_video, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        videoPlayerView = view.findViewById(R.id.adsVideoView);
        pauseCheckBox = view.findViewById(R.id.btnPause);
        titleLayout = view.findViewById(R.id.rlTitle);

        // The listener acts only when bound. Checking the box pauses only if a cue is playing; any
        // other change, including a check while nothing plays, takes the else branch, shows the
        // pause icon and resumes.
        pauseCheckBox.setOnCheckedChangeListener((buttonView, isChecked) ->
        {
            if (bound)
            {
                if (isChecked && adsService.isCuePlaying())
                {
                    buttonView.setBackgroundResource(R.drawable.play_button);
                    adsService.pauseAds();
                } else
                {
                    buttonView.setBackgroundResource(R.drawable.pause_button);
                    adsService.resumeAds();
                }
            }
        });
        pauseCheckBox.setVisibility(View.VISIBLE);
        // Sizes the views once here; updateUi repeats this on each refresh.
        updateDimensions();
    }

    private void updateDimensions()
    {
        // parentFragment is an optional holder that can itself be null, so both this check and
        // ifPresent are needed before the format is read.
        if (parentFragment == null)
        {
            return;
        }

        parentFragment.ifPresent(parent ->
        {
            int iconMargins, checkBoxSize;

            // COMPACT gives the title bar height from the dimension resource and a 45 dp box;
            // FLOATING gives 30 dp for both; any other format gives the title bar height and a 60
            // dp box.
            if (parent.getVideoSizeFormat() == VideoSizeFormat.COMPACT)
            {
                iconMargins = getResources().getDimensionPixelSize(R.dimen.title_bar_height);
                checkBoxSize = Utils.convertDpToPixels(45);
            } else if (parent.getVideoSizeFormat() == VideoSizeFormat.FLOATING)
            {
                iconMargins = Utils.convertDpToPixels(30);
                checkBoxSize = Utils.convertDpToPixels(30);
            } else
            {
                iconMargins = getResources().getDimensionPixelSize(R.dimen.title_bar_height);
                checkBoxSize = Utils.convertDpToPixels(60);
            }
            if (titleLayout != null)
            {
                titleLayout.getLayoutParams().height = iconMargins;
            }
            if (pauseCheckBox != null)
            {
                pauseCheckBox.getLayoutParams().width = checkBoxSize;
                pauseCheckBox.getLayoutParams().height = checkBoxSize;
            }
        });
    }

    @Override
    protected void attachContent()
    {
        if (bound && adsService != null)
        {
            adsService.setAdsPlayerView(videoPlayerView);
        }
        // The player view is made visible even when the service is not bound yet.
        videoPlayerView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initContent()
    {
        // Skipped when the view is gone, since updateUi and the player view depend on it.
        if (getView() != null)
        {
            updateUi();
            if (bound && adsService != null)
            {
                adsService.openAdsVideo(videoPlayerView);
            }
        }
    }

    @Override
    public void updateUi()
    {
        super.updateUi();
        // The timer starts only when no cue is playing; this check needs adsService to be set, not
        // bound.
        if (adsService != null && !adsService.isCuePlaying())
        {
            adsService.startTimer();
        }
        updateDimensions();
    }

    @Override
    public void onPause()
    {
        if (bound && adsService != null)
        {
            // The timer is stopped before the base pause runs.
            adsService.stopTimer();
        }
        super.onPause();
    }
}
