/*
 * WorkManager job that posts the free-to-play notification once its delay ends.
 */
package com.prinorix.utils.notifications;

import android.content.Context;
import android.support.annotation.NonNull;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class NotificationWorker extends Worker {

	public NotificationWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
		super(context, workerParams);
	}

	@NonNull
	@Override
	public Result doWork() {
		Context context = getApplicationContext();
		// Reports success even when nothing was posted, so the job is not retried.
		NotificationUtils.createFreeToPlay(context);
		return Result.success();
	}
}
