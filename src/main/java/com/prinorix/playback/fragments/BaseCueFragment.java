/*
 * Base for cue screens: it binds to PlaybackServiceImpl while resumed and fills the screen once
 * the service answers. onResume binds, and the connection takes the CueService from the binder,
 * calls its bind and sets bound. It then calls attachContent if a cue is already playing, or
 * initContent otherwise; both default to the subclass's updateContent. onPause calls unbind on the
 * service before releasing the connection. onViewCreated styles the prompt and back views from the
 * theme and sends prompt taps to onClickPrompt.
 */
package com.prinorix.playback.fragments;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinorix.R;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.playback.PlaybackFragment;
import com.prinorix.playback.helpers.PlaybackServiceImpl;
import com.prinorix.playback.service.CueService;
import com.prinorix.ui.base.pager.BasePagerSectionFragment;
import com.prinorix.utils.CODESViewUtils;
import com.prinorix.utils.Utils;

public abstract class BaseCueFragment extends BasePagerSectionFragment
{
    /**
     * True from onServiceConnected until onPause or a disconnect; subclasses check it before using
     * cuesService.
     */
    protected boolean bound = false;
    protected CueService cuesService;
    protected boolean smallBackButtonEnabled;
    protected ImageView backButton;
    protected TextView promptView;

    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            PlaybackServiceImpl.PlayerBinder binder = (PlaybackServiceImpl.PlayerBinder) service;

            // bound is set before the content hooks run, because subclasses skip their service
            // calls while it is false.
            cuesService = binder.getService();
            cuesService.bind();
            bound = true;
            if (cuesService.isCuePlaying())
            {
                attachContent();
            } else
            {
                initContent();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0)
        {
            // Only the flag is cleared; cuesService keeps its last reference.
            bound = false;
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to false when no theme is set.
        smallBackButtonEnabled = theme.map(Theme::isVideoSmallBackButtonEnabled).orElse(false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        promptView = view.findViewById(R.id.promptButton);
        backButton = view.findViewById(R.id.close_button);
        backButton.setAlpha(0.5f);

        theme.map(t -> t.getAppBackground(getContext()))
                .ifPresent(s -> Utils.setBackground(view.getContext(), view, s));

        Utils.applyFont(promptView, fontManager.getPrimaryFont(), textColor);
        promptView.setBackgroundColor(appColor);

        CODESViewUtils.setMarginsStartEnd(promptView, edgeMarginPx);
        promptView.setOnClickListener(this::onClickPrompt);
        backButton.setOnClickListener(view1 -> {
            // Only a PlaybackFragment parent is cancelled; with any other parent the tap does
            // nothing.
            if (this.getParentFragment() instanceof PlaybackFragment) {
                ((PlaybackFragment) this.getParentFragment()).cancel();
            }
        });
    }

    protected void closeCue()
    {
        // Tells the service that the cue is complete, and only while bound.
        if (bound)
        {
            cuesService.onCompletedCue();
        }
    }

    public void cancel()
    {
        if (cuesService != null && bound)
        {
            cuesService.saveStates();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        bindCuesService();
    }

    protected boolean isDisabledFreeToPlay()
    {
        return false;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (getActivity() != null)
        {
            if (bound)
            {
                // unbind is called on the service before the connection is released, and only when
                // bound; bound is then cleared even if there is no activity.
                cuesService.unbind();
            }
            getActivity().unbindService(connection);
        }
        bound = false;
    }

    protected abstract void onClickPrompt(View view);

    private static Intent getVideoServiceIntent(Context context)
    {
        return new Intent(context, PlaybackServiceImpl.class);
    }

    private void bindCuesService()
    {
        if (getActivity() == null)
        {
            return;
        }

        Intent intent = getVideoServiceIntent(getActivity());
        getActivity().bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Called on connect when a cue is already playing; subclasses may override it to tell
     * reattaching apart from a fresh start.
     */
    protected void attachContent()
    {
        updateContent();
    }

    protected void initContent()
    {
        updateContent();
    }

    protected abstract void updateContent();
}
