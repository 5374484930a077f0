/*
 * Reacts to two system broadcasts: when audio output is about to become noisy it sends an app
 * broadcast with a logout action, and on a media-button press it starts RadioService in the
 * foreground with the toggle action. Only the key-down half of a press is acted on. Play/pause,
 * headset hook, play, pause and stop all send the same toggle action.
 */
package com.prinorix.radio.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;

import com.prinorix.radio.RadioService;

public class MusicIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // audio output is about to become noisy (e.g. headphones unplugged)
        if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
            context.sendBroadcast(new Intent("com.prinorix.radio.RadioSettings.LOGOUT"));
        }
        else if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON) &&
                intent.getExtras() != null) {

            // The key event travels in the extras under EXTRA_KEY_EVENT; the condition above only
            // ensures the extras bundle exists.
            KeyEvent event = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
            // Dropping ACTION_UP means one press and release sends a single toggle rather than
            // two.
            if (event.getAction() != KeyEvent.ACTION_DOWN)
                return;

            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    // ContextCompat uses startForegroundService where the platform requires it and
                    // plain startService on older versions, so the service can be started while
                    // the app is in the background.
                    ContextCompat.startForegroundService(context,
                            new Intent(context, RadioService.class)
                                    .setAction("com.prinorix.radio.action_radio_toggle"));
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    ContextCompat.startForegroundService(context,
                            new Intent(context, RadioService.class)
                                    .setAction("com.prinorix.radio.action_radio_toggle"));
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    ContextCompat.startForegroundService(context,
                            new Intent(context, RadioService.class)
                                    .setAction("com.prinorix.radio.action_radio_toggle"));
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    ContextCompat.startForegroundService(context,
                            new Intent(context, RadioService.class)
                                    .setAction("com.prinorix.radio.action_radio_toggle"));
                    break;
            }
        }
    }
}
