package com.prinorix.utils.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.prinorix.AppTest;
import com.prinorix.app.App;
import com.prinorix.livedata.VideoServiceLiveData;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import stubs.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationWorkerTest extends AppTest {

	@Test
	public void theFreePlayReminderIsScheduledForTheIntervalAndItsWorkerPostsIt() throws Exception {
		// What WorkManager's start-up provider does in the merged manifest on a device.
		WorkManager.initialize(App.getInstance(), new Configuration.Builder().build());
		launch(null);

		VideoServiceLiveData.instance().resetFreeToPlay();
		JobScheduler jobs = (JobScheduler) App.getInstance().getSystemService(Context.JOB_SCHEDULER_SERVICE);
		assertTrue(Host.waitFor(() -> !jobs.getAllPendingJobs().isEmpty(), 10000));
		List<JobInfo> pending = jobs.getAllPendingJobs();
		System.out.println("J13 " + pending + " " + pending.get(0).getMinLatencyMillis() + " " + pending.get(0).getExtras());
		assertEquals(TimeUnit.DAYS.toSeconds(1), TimeUnit.MILLISECONDS.toSeconds(pending.get(0).getMinLatencyMillis()), 1);

		// The day passes: the job scheduler starts the work, as its job service would.
		WorkManagerImpl.getInstance().startWork(pending.get(0).getExtras().getString("EXTRA_WORK_SPEC_ID"));
		NotificationManager manager = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(Host.waitFor(() -> shadowOf(manager).size() > 0, 10000));
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Your free episode is ready!", shadowOf(notification).getContentText().toString());
	}
}
