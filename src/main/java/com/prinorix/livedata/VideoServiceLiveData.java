/*
 * Singleton configuration LiveData for the video service that adds free-to-play timing and
 * autoplay limits. Free-to-play counts only when the Service has it enabled with a non-zero
 * interval. The wait is measured from a timestamp in shared preferences, which
 * initializeFreeToPlay starts and resetFreeToPlay restarts. Autoplay keeps in-memory counts of
 * plays and seconds, checked against the Service limits or the defaults here.
 */
package com.prinorix.livedata;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.cues.Cue;
import com.prinorix.manager.configuration.FreeToPlay;
import com.prinorix.manager.configuration.Service;
import com.prinorix.utils.SharedPreffUtils;
import com.prinorix.utils.notifications.NotificationUtils;

import java.util.concurrent.TimeUnit;

import java8.util.Optional;

import timber.log.Timber;

import static java8.util.Objects.nonNull;
import static java8.util.Optional.ofNullable;

public class VideoServiceLiveData extends ConfigurationServiceLiveData
{
	private static VideoServiceLiveData instance = new VideoServiceLiveData();

	private int 		numAutoPlays 			= 0;
	private int 		secAutoTime 			= 0;
	private boolean 	shouldResetFreeToPlay 	= false;

	public static VideoServiceLiveData instance()
	{
		return instance;
	}

	private VideoServiceLiveData() {}

	public void initializeFreeToPlay( @NonNull Context context )
	{
		if ( freeToPlayEnabled() )
		{
			// -1 means no timestamp is saved yet, so an existing countdown is kept across
			// restarts.
			if ( SharedPreffUtils.getFreeToPlayTimeStamp() == -1 )
			{
				Timber.i( "Initialized Free To Play" );
				SharedPreffUtils.setpFreeToPlayTimestamp( System.currentTimeMillis() );
			}
		}
		else
		{
			NotificationUtils.cancelFreeToPlayNotification( context );
		}
	}

	public boolean freeToPlayAllowed( @Nullable CODESContentObject contentObject )
	{
		return freeToPlayEnabled() && nonNull( contentObject ) && !contentObject.isDisableFreeToPlay();
	}

	private boolean freeToPlayEnabled()
	{
		return ofNullable( getValue() )
				.map( Service::getFreeToPlay )
				.filter( FreeToPlay::isEnabled )
				.filter( it -> 0 != it.getInterval() )
				.map( it -> true )
				.orElse( false );
	}

	@Nullable
	public Long getFreeToPlaySecondsToWait()
	{
		FreeToPlay fTPlay = freeToPlayOptional().orElse( null );

		if ( nonNull( fTPlay ) && fTPlay.isEnabled() && 0 != fTPlay.getInterval() )
		{
			long timeToWait = fTPlay.getInterval();
			// The interval is compared in seconds. For example, an interval of 600 with 720000 ms
			// elapsed gives 600 - 720 = -120, and a negative result means the wait is over.
			long elapsedTime = System.currentTimeMillis() - SharedPreffUtils.getFreeToPlayTimeStamp();
			return timeToWait - TimeUnit.MILLISECONDS.toSeconds( elapsedTime );
		}
		else
		{
			return null;
		}
	}

	public Optional<FreeToPlay> freeToPlayOptional()
	{
		return ofNullable( getValue() )
				.map( Service::getFreeToPlay )
				.or( Optional::empty );
	}

	public void queueResetFreeToPlay()
	{
		shouldResetFreeToPlay = true;
		// While an item is playing only the flag is set and the reset waits. With nothing playing,
		// it resets now and clears the flag.
		PlaybackItemLiveData.getItem().ifPresentOrElse( it ->
		{
			// do nothing, can't reset at the moment
		}, this::resetFreeToPlay );
	}

	public void resetFreeToPlay()
	{
		shouldResetFreeToPlay = false;
		freeToPlayOptional().ifPresent( fTPlay ->
		{
			if ( fTPlay.isEnabled() && 0 != fTPlay.getInterval() )
			{
				SharedPreffUtils.setpFreeToPlayTimestamp( System.currentTimeMillis() );
				NotificationUtils.setUpFreeToPlayNotification();
			}
		} );
	}

	public boolean shouldSkipFreeToPlay( @Nullable Cue cue )
	{
		boolean canSkipFreeToPlay = PlaybackItemLiveData.getItem()
				.map( this::freeToPlayAllowed )
				.orElse( false );
		Long secondsLeft = getFreeToPlaySecondsToWait();

		// Only product_offering cues are skipped, and only when the playing item allows
		// free-to-play and the wait has passed; secondsLeft must be negative, not zero.
		return nonNull( cue ) && "product_offering".equals( cue.getCueType() ) && canSkipFreeToPlay && nonNull( secondsLeft ) && secondsLeft < 0;
	}

	@Override
	protected int getDefaultMaxAutoPlays()
	{
		return 3;
	}

	@Override
	protected int getDefaultMaxAutoTime()
	{
		// Four hours in seconds, 14400.
		return 4 * 3600;
	}

	public void resetAutoPlays()
	{
		this.numAutoPlays = 0;
		this.secAutoTime = 0;
	}

	public void incrementAutoPlays( Integer videoLength )
	{
		this.numAutoPlays += 1;
		// videoLength is added to a seconds total, so it is taken as seconds.
		this.secAutoTime += videoLength;
	}

	public boolean shouldAutoPlayVideo()
	{
		// Both counts must stay under their limits. With the default limit of 3, autoplay is
		// allowed after zero, one or two increments but not after the third.
		return this.numAutoPlays < getMaxAutoPlays() && this.secAutoTime < getMaxAutoTime();
	}

	public boolean isShouldResetFreeToPlay()
	{
		return shouldResetFreeToPlay;
	}
}
