/*
 * Picks the controls view: the TV variant on TV devices, otherwise the simple variant when the
 * theme hides player controls, else the full view; a missing theme counts as not hiding.
 */
package com.prinorix.playback.player;

import android.content.Context;

import com.prinorix.app.Common;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Theme;

public class PlaybackControlViewFactory {

    public static AbstractPlaybackControl createControlView(Context context) {
        boolean showSimple = ConfigurationManager.getTheme().map(Theme::playerHideControls).orElse(false);
        return Common.isTV()
            ? new TvPlaybackControlView(context) :
            showSimple
                ? new SimplePlaybackControlView(context)
                : new PlaybackControlView(context);
    }
}
