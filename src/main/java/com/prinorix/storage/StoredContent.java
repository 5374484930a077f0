package com.prinorix.storage;

import android.app.DownloadManager;

import com.prinorix.entity.Video;
import com.prinorix.network.parser.GsonFactory;
import com.google.gson.Gson;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.concurrent.TimeUnit;

/**
 * One row per downloaded video. The video metadata is kept as Gson JSON, alongside the download
 * progress and the local file location.
 */
@DatabaseTable(tableName = StorageSchema.StoredContent.TABLE_NAME)
public class StoredContent {

  private static final Gson GSON = GsonFactory.createGson();
  @DatabaseField(generatedId = true)
  private int id;
  /** Stores the Content identifier, to match with meta-info. */
  @DatabaseField(columnName = StorageSchema.StoredContent.CONTENT_ID)
  private String contentId;
  /** Stores the download identifier. */
  @DatabaseField(columnName = StorageSchema.StoredContent.DOWNLOAD_ID)
  private long downloadId;
  /** The total size of the file in bytes. */
  @DatabaseField(columnName = StorageSchema.StoredContent.BYTES_TOTAL)
  private int bytesTotal;
  /** The number of bytes downloaded so far. */
  @DatabaseField(columnName = StorageSchema.StoredContent.BYTES_DOWNLOADED)
  private int bytesDownloaded;
  /** Boolean to check if the episode was manually marked as completed. */
  @DatabaseField(columnName = StorageSchema.StoredContent.COMPLETED)
  private boolean completed;
  /**
   * Holds a DownloadManager status code. isCompleted compares it with STATUS_SUCCESSFUL, and
   * getStatus maps it through DownloadStatus.
   */
  @DatabaseField(columnName = StorageSchema.StoredContent.STATUS)
  private int status;
  @DatabaseField(columnName = StorageSchema.StoredContent.REASON)
  private int reason;
  /** Stores the timestamp when the content was stored. */
  @DatabaseField(columnName = StorageSchema.StoredContent.TIMESTAMP)
  private long timestampAdded;
  /** Location where the video file was downloaded. */
  @DatabaseField
  private String locationUri;
  /** URL used to download the episode. */
  @DatabaseField
  private String downloadUri;
  /** Serialized string of video metadata. */
  @DatabaseField
  private String serializedMetadata;

  // Offline content expires after one week
  private static long VALIDITY_INTERVAL = TimeUnit.DAYS.toMillis(7);

  StoredContent() {
  }

  /**
   * Byte counts, status and the completed flag start at zero or false.
   */
  public StoredContent(Video video, long downloadId,
                       String localPath) {
    this.contentId = video.getPrimaryId();
    this.downloadId = downloadId;
    this.locationUri = localPath;
    this.downloadUri = video.getDownloadUrl();
    this.timestampAdded = System.currentTimeMillis();
    this.serializedMetadata = GSON.toJson(video);
  }

  public long getDownloadId() {
    return downloadId;
  }

  public String getContentId() {
    return contentId;
  }

  public long getBytesDownloaded() {
    return bytesDownloaded;
  }

  public long getBytesTotal() {
    return bytesTotal;
  }

  public long getTimestampAdded() {
    return timestampAdded;
  }

  public DownloadStatus getStatus() {
    return DownloadStatus.fromAndroidStatus(status);
  }

  public int getReason() {
    return reason;
  }

  public String getLocationUri() {
    return locationUri;
  }

  public String getDownloadUri() {
    return downloadUri;
  }

  /**
   * The video URL is replaced with the local file location, so playback uses the downloaded copy.
   */
  public Video getEpisode() {
    final Video result = GSON.fromJson(serializedMetadata, Video.class);
    result.setVideoUrl(locationUri);
    return result;
  }

  /**
   * Multiplying as a long avoids int overflow. For example, 50,000,000 of 200,000,000 bytes gives
   * 5,000,000,000 / 200,000,000 = 25. A zero total gives 0.
   */
  public int getPercentCompleted() {
    return (int) (bytesTotal > 0 ? (bytesDownloaded * 100L / bytesTotal) : 0);
  }

  /**
   * Needs matching byte counts and a successful status. Zero of zero bytes with success also
   * counts.
   */
  public boolean isCompleted() {
    return ((bytesTotal == bytesDownloaded) && (status == DownloadManager.STATUS_SUCCESSFUL));
  }

  /**
   * Set by hand and separate from isCompleted, which reflects the download itself.
   */
  public boolean isMarkedAsCompleted() {
    return completed;
  }

  /**
   * Expires strictly after seven days. Content added at time T is outdated from T + 604,800,001
   * ms.
   */
  public boolean isOutdated() {
    return ((timestampAdded + VALIDITY_INTERVAL) < System.currentTimeMillis());
  }
}
