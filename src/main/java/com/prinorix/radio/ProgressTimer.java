/*
 * Polls a radio player every 500 ms on a Handler and reports its position, divided by 1000, to an
 * observer. startTick sets the duration and starts a fresh loop, and run reposts itself until
 * progress reaches that duration. stop cancels pending runs and drops the handler. Handlers are
 * built without a Looper, so they use the calling thread's.
 */
package com.prinorix.radio;

import android.os.Handler;

import timber.log.Timber;

public class ProgressTimer implements Runnable
{
    private long progress;
    private long duration;
    private ITimerObservable observer;
    private Handler handler = null;
    private IRadioPlayer radioPlayer;

    public ProgressTimer()
    {

    }

    void setRadioPlayer(IRadioPlayer radioPlayer)
    {
        Timber.d("setRadioPlayer: " + radioPlayer);
        this.radioPlayer = radioPlayer;
    }

    void setObserver(ITimerObservable observer)
    {
        Timber.d("setObserver: " + observer);
        this.observer = observer;
    }

    @Override
    public void run()
    {

        if(radioPlayer != null) {
            try{
                // A missing player, or any exception from it, reports 0 and keeps the loop going.
                progress = (int) Math.ceil(radioPlayer.getCurrentPosition() / 1000);
            } catch (Exception e){
                progress = 0;
            }
        }
        else
            progress = 0;

        // The observer still gets the value from the tick that ends the loop. With a duration of 0
        // and no player, the first tick ends it.
        if(progress >= duration)
            stop();
        else
            handler.postDelayed(this, 500);

        if(observer != null)
            observer.onTick(progress);
    }

    public void stop()
    {
        Timber.d("stop");

        if(handler != null)
        {
            handler.removeCallbacks(this);
            handler = null;
        }
    }

    public void resume(){
        // Reuses the handler from startTick, or binds a new one to the calling thread's Looper after
        // stop(). Any pending run is removed first, so only one loop runs.
        if(handler == null)
            handler = new Handler();
        handler.removeCallbacks(this);
        handler.postDelayed(this, 500);
    }

    void startTick(long duration) {
        Timber.d("start");
        progress = 0;
        this.duration = duration;
        // Cancels the loop from any earlier start before creating the new handler, so only one
        // loop posts at a time.
        stop();

        handler = new Handler();
        handler.postDelayed(this, 500);
    }

    public interface ITimerObservable
    {
        void onTick(long progress);
    }
}
