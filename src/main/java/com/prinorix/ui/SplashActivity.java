/*
 * Shows a splash screen while the app starts up, then either opens the main screen or only posts a
 * rows update and closes. If the app is not yet initialized, it binds InitializationService and
 * starts initialization through its LocalBinder, with this activity as listener. Otherwise it
 * clears the network cache and local content, then asks for the initial configuration, or shows an
 * exit dialog on an offline TV. The main screen opens only when initialization is finished and
 * InitialConfigurationLoadedEvent has brought a configuration, in either order. The EventBus
 * subscription lasts from onResume to onPause, and onResume also passes any link data to
 * RoutingManager.
 */
package com.prinorix.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.app.Common;
import com.prinorix.event.InitialConfigurationLoadedEvent;
import com.prinorix.event.RowsUpdatedEvent;
import com.prinorix.init.InitializationService;
import com.prinorix.manager.messages.MessageManager;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.web.RequestHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import timber.log.Timber;

public class SplashActivity extends AppCompatActivity implements ServiceConnection,
		InitializationService.InitializationListener {

	/**
	 * Set to false before binding and to true in onInitializationFinished, in onDestroy or on the
	 * already-initialized path. openMainActivity launches nothing while it is false. Whichever of
	 * onInitializationFinished and onDestroy sets it first unbinds.
	 */
	private final AtomicBoolean initializationCompleted =
			new AtomicBoolean();
	private ProgressBar progressBar;
	private boolean mainActivityLaunched;
	/**
	 * Set when InitialConfigurationLoadedEvent brings a configuration, so that initialization
	 * finishing later still opens the main activity.
	 */
	private volatile boolean configurationLoaded;

	/**
	 * Returns false and starts nothing when activity is null. The intent carries no data and no
	 * categories, so on the new splash openMainActivity takes its else branch unless the device is
	 * a TCL TV.
	 */
	public static boolean startSplashActivity(Activity activity) {
		if (activity == null) {
			return false;
		}
		activity.startActivity(new Intent(activity, SplashActivity.class));
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sensor orientations still allow a 180 degree flip within the chosen landscape or
		// portrait orientation.
		setRequestedOrientation(Common.isLandscapeOrientation() ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE: ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		setContentView(R.layout.activity_splash);
		ImageView splashImageView = (ImageView) findViewById(R.id.iv_splash);

		splashImageView.setImageResource(R.drawable.splash);
		splashImageView.setBackgroundColor(Color.BLACK);


		progressBar = (ProgressBar) findViewById(R.id.progress);
		if (progressBar != null) {
			Drawable progressDrawable = progressBar.getIndeterminateDrawable();

			// The multiplier is black, so every RGB channel is multiplied by 0, and adding
			// 0xFFFFFF then sets each channel to 255. The spinner is therefore drawn white, and
			// alpha is left as it was.
			LightingColorFilter lightingColorFilter = new LightingColorFilter(Color.BLACK, 0xFFFFFF);
			progressDrawable.setColorFilter(lightingColorFilter);
		}

		startAppInitialization();
	}

	private void startAppInitialization() {
		if (!App.getInstance().isInitialized()) {
			Intent intent = new Intent(this, InitializationService.class);
			// Reset before binding, so that onDestroy running before initialization ends still
			// unbinds.
			initializationCompleted.set(false);
			// BIND_AUTO_CREATE creates the service if it is not running, and onServiceConnected
			// then starts initialization.
			bindService(intent, this, Context.BIND_AUTO_CREATE);
		} else {
			// No service is bound on this path, so the flag goes straight to true and onDestroy
			// will not unbind.
			performLocalCleanup();
			initializationCompleted.set(true);
			// When this branch runs, no configuration load is requested here, so nothing on this
			// path opens the main screen.
			if (Common.isTV() && !RequestHelper.isOnline()) {
				showExitDialog();
			} else {
				App.graph().configurationManager().loadInitialConfiguration();
			}
		}
	}

	private void performLocalCleanup() {
		App.graph().requestExecutor().clearNetworkCache();
		App.graph().localContentManager().cleanupLocalContent();
	}

	/**
	 * Если приложение открыто по ссылке, убирает из неё routingProtocol,
	 * декодирует остаток и передаёт его в RoutingManager.
	 *
	 * @see RoutingManager
	 */
	private void checkRoutingLink() {
		// Runs on every onResume. Any intent data replaces the splash image with the empty
		// drawable before routing.
		Uri data = getIntent().getData();
		if (data != null) {
			ImageView imageView = (ImageView) findViewById(R.id.iv_splash);
			imageView.setImageResource(R.drawable.empty);
			String routingLink = data.toString();

			if (App.graph().configurationManager().getConfig().getConfiguration().getRoutingProtocol() != null)
				routingLink = routingLink.replace(App.graph().configurationManager().getConfig().getConfiguration().getRoutingProtocol(), "");

			String routingLinkDecode = "";
			try {
				// URLDecoder also turns each '+' into a space.
				routingLinkDecode = URLDecoder.decode(routingLink, "UTF-8");
			} catch (UnsupportedEncodingException e) {

			} catch (IllegalArgumentException e) {
				// A percent sign that starts no escape: the link is routed as it came.
				routingLinkDecode = routingLink;
			}

			RoutingManager.addRoute(routingLinkDecode);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// EventBus throws if a subscriber registers twice, so registration is checked first.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		// Cleared on each resume, so a resumed splash can launch the main activity again.
		mainActivityLaunched = false;

		progressBar.animate();
		App.getInstance().appWasOpened = true;

		checkRoutingLink();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Events posted while the activity is paused, including the configuration event, do not
		// reach it.
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Left before initialization finished: the binding is released here.
		if (initializationCompleted.compareAndSet(false, true)) {
			unbindService(this);
		}
	}

	private void openMainActivity() {

		if (Common.DEBUG_MESSAGES) {
		    MessageManager.getInstance().addFakeMessages();
        }

		// The manufacturer is lowercased, so any casing of "tcl" matches, as does any name that
		// contains it.
		String manufacturer = Build.MANUFACTURER.toLowerCase();
		Boolean isTclTv = manufacturer.contains("tcl") && Common.isTV();
		Set<String> categories = getIntent().getCategories();

		// Главный экран открывается при запуске из лаунчера, по ссылке или на TV от TCL;
		// иначе только обновляются ряды
		if (((categories != null &&
				(categories.contains(Intent.CATEGORY_LAUNCHER) || categories.contains(Intent.CATEGORY_LEANBACK_LAUNCHER)))
				|| getIntent().getData() != null || isTclTv)) {
			// Both checks must pass. If the configuration event arrives before initialization is
			// marked complete, onInitializationFinished launches it.
			if (!mainActivityLaunched && initializationCompleted.get()) {
				// The launch goes through the application context, which is not an activity, so
				// FLAG_ACTIVITY_NEW_TASK is needed.
				Intent mainIntent = new Intent(getApplicationContext(), CODESMainActivity.class);
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getApplicationContext().startActivity(mainIntent);
				// Blocks a second launch if this method runs again before finish takes effect.
				mainActivityLaunched = true;
				finish();
			}
		} else {
			// The splash finishes here even if initialization is still running; onDestroy then
			// releases the binding.
			EventBus.getDefault().post(new RowsUpdatedEvent());
			finish();
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		Timber.i("connected to initialization service");
		((InitializationService.LocalBinder) service).startInitialization(this);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Only logged: initializationCompleted is left unchanged.
		Timber.e("lost connection to initialization service");
	}

	@Override
	public void onInitializationFinished() {
		Timber.i("initialization finished");
		// Unbinds once done, unless onDestroy has. Launching the main activity still waits for
		// InitialConfigurationLoadedEvent, unless it has already come.
		if (initializationCompleted.compareAndSet(false, true)) {
			unbindService(this);
		}
		if (configurationLoaded) {
			// The launch is moved to the UI thread, and configurationLoaded is volatile, because
			// this callback need not arrive on the main thread. The isFinishing check skips the
			// launch if the activity is already closing.
			runOnUiThread(() -> {
				if (!isFinishing()) {
					openMainActivity();
				}
			});
		}
	}

	private void showExitDialog() {
		// A zero delay on the main looper still defers the dialog until the current main-thread
		// work, such as onCreate, returns.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {

				AlertDialog.Builder alert = new AlertDialog.Builder(SplashActivity.this);
				alert.setTitle(R.string.offline);
				alert.setMessage(R.string.offline_tv);

				alert.setPositiveButton(R.string.exit, (dialog, whichButton) -> {
						System.exit(0);
				});
				// Back or an outside tap cannot dismiss the dialog. Only the exit button closes
				// it, and that ends the process.
				alert.setCancelable(false);
				alert.create().show();
			}
		}, 0);
	}

	/**
	 * With EventBus's default thread mode, this runs on the thread that posted the event.
	 */
	@Subscribe
	public void onInitialConfigLoaded(InitialConfigurationLoadedEvent event) {
		// A null configuration shows the exit dialog on a TV. On other devices the splash stays
		// open and nothing is launched.
		if (event.getConfiguration() == null) {
			if (Common.isTV()) {
				showExitDialog();
			}
			return;
		}
		// Set before the launch attempt, so that if initialization is not yet complete,
		// onInitializationFinished sees the flag and launches later.
		configurationLoaded = true;
		openMainActivity();
	}
}
