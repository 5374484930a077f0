/*
 * Checks the free-play reminder: after resetFreeToPlay, WorkManager hands the system job scheduler
 * a job delayed by one day, and running that job's work by hand posts a notification reading Your
 * free episode is ready!. workJob scans the pending jobs for the one whose extras carry
 * WorkManager's work-spec id under EXTRA_WORK_SPEC_ID.
 */
package com.prinorix.utils.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import androidx.work.impl.WorkManagerImpl;

import com.prinorix.AppTest;
import com.prinorix.app.App;
import com.prinorix.livedata.VideoServiceLiveData;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

import stubs.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationWorkerTest extends AppTest {

	private static final String WORK_SPEC_ID = "EXTRA_WORK_SPEC_ID";

	@Test
	public void theFreePlayReminderIsScheduledForTheIntervalAndItsWorkerPostsIt() throws Exception {
		launch(null);

		VideoServiceLiveData.instance().resetFreeToPlay();
		assertTrue(Host.waitFor(() -> workJob() != null, 10000));
		JobInfo job = workJob();
		// Both sides are in seconds, with 86400 expected, and the delta of 1 lets any latency from
		// 86399 to 86401 seconds pass.
		assertEquals(TimeUnit.DAYS.toSeconds(1), TimeUnit.MILLISECONDS.toSeconds(job.getMinLatencyMillis()), 1);

		// The day passes: the job scheduler starts the work, as WorkManager's job service does.
		WorkManagerImpl.getInstance().startWork(job.getExtras().getString(WORK_SPEC_ID));
		NotificationManager manager = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(Host.waitFor(() -> shadowOf(manager).size() > 0, 10000));
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Your free episode is ready!", shadowOf(notification).getContentText().toString());
	}

	/** The job WorkManager has given the system's job scheduler, if any. */
	private static JobInfo workJob() {
		JobScheduler jobs = (JobScheduler) App.getInstance().getSystemService(Context.JOB_SCHEDULER_SERVICE);
		for (JobInfo job : jobs.getAllPendingJobs()) {
			if (job.getExtras().containsKey(WORK_SPEC_ID)) {
				return job;
			}
		}
		// Null until WorkManager has scheduled the job, which is why the test polls this in a
		// wait.
		return null;
	}
}
