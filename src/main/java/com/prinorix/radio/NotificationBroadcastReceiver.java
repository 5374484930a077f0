/*
 * Relays two broadcast actions to the stream manager held by RadioHolder. Stop disposes it with
 * true and toggle calls toggleStream. Both are skipped when no manager is held, and other actions
 * are ignored.
 */
package com.prinorix.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationBroadcastReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(final Context context, final Intent intent)
    {

        if ("com.prinorix.radio.action_radio_stop".equals(intent.getAction()))
        {
            if(RadioHolder.getStreamManager() != null)
                RadioHolder.getStreamManager().dispose(true);
        }
        else if ("com.prinorix.radio.action_radio_toggle".equals(intent.getAction()))
        {
            if(RadioHolder.getStreamManager() != null){
                RadioHolder.getStreamManager().toggleStream();
            }
        }
    }
}
