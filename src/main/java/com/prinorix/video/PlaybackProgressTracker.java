/*
 * Keeps an in-memory, process-wide map from a video's primary id to a resume position in
 * milliseconds. storePlaybackProgress fills the map and getPlaybackProgress reads it, falling back
 * to the video's own last-watched value when nothing was stored. Positions close to the end, and
 * videos marked completed while the progress lock is enabled, resolve to 0 so that playback
 * restarts.
 */
package com.prinorix.video;

import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.Video;
import com.prinorix.entity.row.Gamification;
import com.prinorix.livedata.UserInfoLiveData;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Constants;

import java.util.HashMap;
import java.util.Map;

import java8.util.Optional;

public final class PlaybackProgressTracker {

	/**
	 * Entries last for the process lifetime and are only ever overwritten, never removed.
	 */
	private static final Map<String, Long> PLAYBACK_PROGRESS = new HashMap<>();
	private static final long MIN_REMAINING_PROGRESS_MS = 30_000L; // 30 Sec

	private PlaybackProgressTracker() {
	}

	public static void storePlaybackProgress(Video video, long progress) {
		if (video == null) {
			return;
		}

		// For a duration of 600, length is 600000 ms. A progress of 575000 leaves 25000, which is
		// at most 30000, so 0 is stored; a progress of 560000 leaves 40000 and is kept.
		final long videoLengthInMillis = (long) (video.getDuration() * 1_000L);
		if (videoLengthInMillis - progress <= MIN_REMAINING_PROGRESS_MS) {
			progress = 0;
		}

		if (isCompleted(ConfigurationManager.getConstants(), video)) {
			progress = 0;
		}

		// A stored 0 still counts as a value, so it overrides the video's last-watched fallback on
		// reads.
		PLAYBACK_PROGRESS.put(video.getPrimaryId(), progress);
	}

	public static long getPlaybackProgress(Video video) {
		if (video == null) {
			return 0;
		}

		// Anonymous users resume only when the configuration enables it; missing constants count
		// as disabled.
		if (!UserInfoLiveData.isLoggedIn()
				&& !(Boolean) ConfigurationManager.getConstants()
												  .map(Constants::isAnonymousResumeEnabled)
												  .orElse(false)) {
			return 0;
		}

		if (isCompleted(ConfigurationManager.getConstants(), video)) {
			return 0;
		}

		return Optional.ofNullable(PLAYBACK_PROGRESS.get(video.getPrimaryId()))
					   .orElse(video.getLastWatchedMillis());
	}

	/**
	 * True only when the lock flag is on, gamification is present and its state is anything but
	 * "new"; any missing piece gives false.
	 */
	private static boolean isCompleted(Optional<Constants> constants, CODESContentObject video) {
		return constants.filter(Constants::isContentCompletedProgressLockEnabled)
						.flatMap(it -> video.getGamification())
						.map(Gamification::getState)
						.map(state -> !"new".equals(state))
						.orElse(false);
	}
}
