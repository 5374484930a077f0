/*
 * Posts, schedules and clears the app's local notifications. setUpFreeToPlayNotification queues a
 * one-shot WorkManager job under a unique name, with a delay read from VideoServiceLiveData. When
 * the delay ends, NotificationWorker calls createFreeToPlay, which builds the notification from
 * the free-to-play LocalNotification configuration. On Android 8.0 and later, each channel is
 * created the first time a notification needs it, and an existing channel is left alone. Tapping
 * the notification opens CODESMainActivity when a top activity is known, and SplashActivity with a
 * routing link otherwise. The class also builds the blank notification that the video foreground
 * service shows on its own silent channel.
 */
package com.prinorix.utils.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.app.AppActivityLifecycleCallback;
import com.prinorix.livedata.VideoServiceLiveData;
import com.prinorix.manager.configuration.FreeToPlay;
import com.prinorix.manager.configuration.LocalNotification;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.ui.CODESMainActivity;
import com.prinorix.ui.SplashActivity;

import java.util.concurrent.TimeUnit;

import java8.util.Optional;

import timber.log.Timber;

public class NotificationUtils {

	/**
	 * Unique work name shared by scheduling and cancelling, so REPLACE and cancelUniqueWork act on
	 * the same pending job.
	 */
	private static final String FREE_TO_PLAY_NAME = "free_to_play";
	/**
	 * Shared by createFreeToPlay and cancelFreeToPlayNotification, so a cancel removes exactly the
	 * notification that was posted.
	 */
	private static final int FREE_TO_PLAY_NOTIFICATION_ID = 323123;


	// only for build version 8.0 or later
	@RequiresApi(api = Build.VERSION_CODES.O)
	public static void checkNotificationChannel(@NonNull Context context){
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager != null) {
			// A null channel means the id is already registered, so nothing is recreated or logged
			// on later calls.
			NotificationChannel channel = createNotificationChannel(context, notificationManager, NOTIFICATION_CHANNEL_ID);
			if (channel != null) {
				notificationManager.createNotificationChannel(channel);
				Timber.d("created notification channel: %s", NOTIFICATION_CHANNEL_ID);
			}
		} else {
			Timber.e("Error at creating channel. NotificationManager is null");
		}
	}

	// only for build version 8.0 or later
	@RequiresApi(api = Build.VERSION_CODES.O)
	private static void checkForegroundNotificationChannel(@NonNull Context context){
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager != null) {
			NotificationChannel channel = createNotificationChannel(context, notificationManager, NOTIFICATION_FOREGROUND_CHANNEL_ID);
			if (channel != null) {
				// Set notification silent
				channel.setSound(null, null);
				// setSound runs before registration because the system keeps a channel's sound
				// once the channel is created, so an already existing channel keeps whatever sound
				// it had.
				notificationManager.createNotificationChannel(channel);
				Timber.d("created foreground notification channel: %s", NOTIFICATION_FOREGROUND_CHANNEL_ID);
			}
		} else {
			Timber.e("Error at creating channel. NotificationManager is null");
		}
	}


	@Nullable
	@RequiresApi(api = Build.VERSION_CODES.O)
	private static NotificationChannel createNotificationChannel(@NonNull Context context,
																 @NonNull NotificationManager notificationManager,
																 @NonNull String channelId) {
		// Returns a configured but unregistered channel only when the id is unknown to the
		// manager; callers must register it themselves, and null tells them it already exists.
		if (notificationManager.getNotificationChannel(channelId) == null) {
			String channelName = context.getString(R.string.app_name);
			NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
			channel.setDescription(channelName);
			channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
			return channel;
		}
		return null;
	}

	/**
	 * A null context is logged and ignored; cancelling an id that isn't showing has no effect.
	 */
	public static void clear(@Nullable Context context, int notificationId) {
		if (context == null) {
			Timber.e("Can't clear notification %1$s because context is null", notificationId);
			return;
		}

		NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
		notificationManagerCompat.cancel(notificationId);
	}

	public static void clearAll(@Nullable Context context){
		if (context == null) {
			Timber.e("Can't clear notifications because context is null");
			return;
		}

		NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
		notificationManagerCompat.cancelAll();
	}

	/**
	 * Does nothing when no wait time is available. REPLACE restarts the delay instead of adding a
	 * second job, so a value of 3600 makes the worker run about an hour after the latest call.
	 */
	public static void setUpFreeToPlayNotification(){
		Long freeToPlaySeconds = VideoServiceLiveData.instance().getFreeToPlaySecondsToWait();
		if(freeToPlaySeconds != null){
			WorkManager workManager = WorkManager.getInstance();
			workManager.enqueueUniqueWork(FREE_TO_PLAY_NAME, ExistingWorkPolicy.REPLACE,
										  new OneTimeWorkRequest.Builder(NotificationWorker.class).setInitialDelay(freeToPlaySeconds, TimeUnit.SECONDS)
																												  .build());
		}
	}

	/**
	 * Covers both stages: the job is removed if it hasn't run yet, and the posted notification is
	 * removed if it has; with a null context only the job is cancelled.
	 */
	public static void cancelFreeToPlayNotification(Context context){
		Timber.d("Notification cancel");
		WorkManager workManager = WorkManager.getInstance();
		workManager.cancelUniqueWork(FREE_TO_PLAY_NAME);
		clear(context, FREE_TO_PLAY_NOTIFICATION_ID);
	}

	/**
	 * Package-private entry point for NotificationWorker; posts nothing when the context,
	 * configuration, enabled flag or message is missing.
	 */
	static void createFreeToPlay(@Nullable Context context) {
		Timber.d("Notification createFreeToPlay");
		LocalNotification localNotification = VideoServiceLiveData.instance().freeToPlayOptional()
																			.map(FreeToPlay::getLocalNotification)
																			.orElse(null);
		if (context == null
				|| localNotification == null
				|| !localNotification.isEnabled()
				|| TextUtils.isEmpty(localNotification.getMessage())) {
			Timber.e("Error at creating notification");
			return;
		}

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager == null) {
			return;
		}

		// On 8.0 and later, a notification whose channel doesn't exist is not shown, so the
		// channel is ensured first.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			checkNotificationChannel(context);
		}

		// The message feeds both the collapsed text and BigTextStyle, so long text can be read
		// when expanded; auto-cancel removes the notification when tapped.
		Notification notification = new NotificationCompat.Builder(context, NotificationUtils.NOTIFICATION_CHANNEL_ID)
															  .setColor(Color.WHITE)
															  .setSmallIcon(R.drawable.app_icon)
															  .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
															  .setContentTitle(context.getString(R.string.app_name))
															  .setContentText(localNotification.getMessage())
															  .setPriority(Notification.PRIORITY_DEFAULT)
															  .setStyle(new NotificationCompat.BigTextStyle()
																				.bigText(localNotification.getMessage()))
															  .setAutoCancel(true)
															  .setContentIntent(getPendingIntent(context))
															  .build();

		NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
		notificationManagerCompat.notify(FREE_TO_PLAY_NOTIFICATION_ID, notification);
	}

	private static PendingIntent getPendingIntent(Context context){
		// The top activity can only be found when the context is the App instance itself; any
		// other context yields null and selects the splash route.
		ComponentName topActivity =  Optional.ofNullable(context)
											 .filter(onEachCtx -> onEachCtx instanceof App)
											 .map(onEachCtx -> (App) onEachCtx)
											 .map(App::getAppActivityLifecycleCallback)
											 .map(AppActivityLifecycleCallback::getTopActivity)
											 .orElse(null);

		Intent intent = new Intent(context, CODESMainActivity.class);
		// With no known top activity, SplashActivity gets the "noredirect" nav link as its data
		// instead of opening the main screen directly.
		if(topActivity == null){
			intent = new Intent(context, SplashActivity.class);
			Uri data = Uri.parse(RoutingManager.generateNavLink("noredirect"));
			intent.setData(data);
		}

		// Request code 0 with FLAG_UPDATE_CURRENT reuses a matching earlier PendingIntent and
		// replaces its extras, rather than creating another one.
		return PendingIntent.getActivity(context,
										 0,
										 intent,
										 PendingIntent.FLAG_UPDATE_CURRENT);
	}

	// Notification channel ids
	public static final String NOTIFICATION_CHANNEL_ID = "com.itn.wash";
	/**
	 * A separate derived id keeps the silenced foreground channel apart from the main channel,
	 * which keeps its sound.
	 */
	private static final String NOTIFICATION_FOREGROUND_CHANNEL_ID = NOTIFICATION_CHANNEL_ID + "_foreground";

	// Notification id for player service
	public static final int VIDEO_FOREGROUND_NOTIFICATION_ID = 7556756;

	/**
	 * Ensures the silent channel on 8.0 and later, then builds a notification with empty title and
	 * text for the player service.
	 */
	@Nullable
	public static Notification createForegroundServiceNotification(@NonNull Context appContext) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			checkForegroundNotificationChannel(appContext);
		}
		return new NotificationCompat.Builder(appContext, NOTIFICATION_FOREGROUND_CHANNEL_ID)
																				  .setContentTitle("")
																				  .setContentText("")
																				  .build();
	}
}
