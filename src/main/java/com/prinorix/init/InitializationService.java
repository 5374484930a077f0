/*
 * Runs app initialization off the main thread for a bound client. The LocalBinder returned from
 * onBind forwards startInitialization to a single-thread executor, which runs AppInitializer on
 * the App instance.
 */
package com.prinorix.init;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.prinorix.app.App;
import com.prinorix.app.AppInitializer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import timber.log.Timber;

public class InitializationService extends Service
{
	private ExecutorService executor;

	@Override
	public IBinder onBind( Intent intent )
	{
		return new LocalBinder();
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		// There is one worker thread, so repeated requests run one after another in the order they
		// were submitted.
		executor = Executors.newSingleThreadExecutor();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		executor.shutdown();
	}

	private void startInitialization( InitializationListener initializationListener )
	{
		executor.submit( () ->
		{
			App application = ( App ) getApplication();

			try
			{
				new AppInitializer( application ).initializeApplication();
			}
			catch ( Exception e )
			{
				Timber.e( e );
			}
			finally
			{
				// This sits in finally, so the listener is told even when initialization throws;
				// it is called on the worker thread.
				initializationListener.onInitializationFinished();
			}
		} );
	}

	public interface InitializationListener
	{
		void onInitializationFinished();
	}

	public class LocalBinder extends Binder
	{
		public void startInitialization( InitializationListener listener )
		{
			InitializationService.this.startInitialization( listener );
		}
	}
}
