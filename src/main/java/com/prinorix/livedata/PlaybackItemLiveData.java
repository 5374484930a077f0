/*
 * Holds the item currently playing as a process-wide singleton. Callers can change fields on that
 * item in place and re-emit it.
 */
package com.prinorix.livedata;

import android.arch.lifecycle.MutableLiveData;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.prinorix.entity.CODESContentObject;

import java8.util.Optional;

import static java8.util.Objects.nonNull;
import static java8.util.Optional.ofNullable;

/**
 * Livedata class that stores the current {@link CODESContentObject} being played
 */
public class PlaybackItemLiveData extends MutableLiveData<CODESContentObject>
{
	private static final PlaybackItemLiveData instance = new PlaybackItemLiveData();

	public static PlaybackItemLiveData instance()
	{
		return instance;
	}

	private PlaybackItemLiveData() { super(); }

	public void setCurrentItem( @Nullable CODESContentObject item )
	{
		// This calls setValue, so it must be called on the main thread.
		instance().setValue( item );
	}

	public static Optional<CODESContentObject> getItem()
	{
		return ofNullable( instance().getValue() );
	}

	public static void updateState( String newState )
	{
		CODESContentObject object = instance().getValue();

		if ( nonNull( object ) )
		{
			object.getGamification().ifPresent( gamification -> gamification.setState( newState ) );

			// The object is changed at once but re-set on the main looper, because setValue is
			// main-thread only. Re-setting the same instance still notifies observers, and the
			// identity check skips the emit if another item was set in the meantime.
			new Handler( Looper.getMainLooper() ).post( () -> {
				if ( instance().getValue() == object ) instance().setValue( object );
			} );
		}
	}

	public static void updateLastWatchedMillis( long lastWatchedMillis )
	{
		CODESContentObject object = instance().getValue();

		if ( nonNull( object ) )
		{
			object.setLastWatchedMillis( lastWatchedMillis );
			new Handler( Looper.getMainLooper() ).post( () -> {
				if ( instance().getValue() == object ) instance().setValue( object );
			} );
		}
	}
}
