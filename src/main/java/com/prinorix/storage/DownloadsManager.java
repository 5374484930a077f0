/*
 * Contract for episode downloads: listing stored ones, checking an id, starting and removing
 * downloads, and registering listeners told when the downloads change.
 */
package com.prinorix.storage;

import android.support.annotation.Nullable;

import com.prinorix.entity.Video;

import java.util.List;

public interface DownloadsManager {
    List<StoredContent> getDownloadedEpisodes();
    boolean isEpisodeDownloadedOrLoading(String episodeId);

    void startEpisodeDownload(Video video);
    void removeDownload(Video video, @Nullable DownloadsListener statusListener);
    void removeAllDownloads();

    void registerStatusListener(DownloadsListener listener);
    void unregisterStatusListener(DownloadsListener listener);
}
