/*
 * Builds file paths for recorded and saved videos and for thumbnails, naming new files by the
 * current time in milliseconds. Saved videos go into a StoredVideos folder at the external storage
 * root. Parts, full videos and thumbnails go into a hidden .parts folder under sAppDir when it is
 * set, or under StoredVideos otherwise. The directory getters create their folder on demand but
 * return the path whether or not mkdirs succeeded.
 */
package com.prinorix.app;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class VideoFileUtils {

    /**
     * When null, getAppDir falls back to the StoredVideos directory.
     */
    static String sAppDir;
    private static final String VIDEO_DIR = "StoredVideos";
    private static final String PARTS_DIR = ".parts";
    private static final String VIDEO_EXTENSION = ".mp4";
    private static final String THUMB_EXTENSION = ".png";

    /**
     * Two calls within the same millisecond return the same path.
     */
    public static String createThumbnailPath() {
        return getAppDir() + File.separator + System.currentTimeMillis() + THUMB_EXTENSION;
    }

    public static String createVideoPartPath() {
        return getAppDir() + File.separator + System.currentTimeMillis() + VIDEO_EXTENSION;
    }

    public static String getVideoDir() {
        final String dir = getExternalStoragePath() + File.separator +
                VIDEO_DIR;
        final File f = new File(dir);
        if (!f.exists()) //noinspection ResultOfMethodCallIgnored
            f.mkdirs();
        return dir;
    }

    public static String createFullVideoPath() {
        return getAppDir() + File.separator + System.currentTimeMillis() + VIDEO_EXTENSION;
    }

    public static String createSaveVideoPath() {
        return getVideoDir() + File.separator + System.currentTimeMillis() + VIDEO_EXTENSION;
    }

    /**
     * A null or empty name falls back to a timestamp name; a given name only gets the .mp4
     * extension appended.
     */
    public static String createSaveVideoPath(String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            return getVideoDir() + File.separator + fileName + VIDEO_EXTENSION;
        }
        return createSaveVideoPath();
    }

    private static String getAppDir() {
        final String dir = sAppDir == null ? getVideoDir() + File.separator + PARTS_DIR :
                sAppDir + File.separator + PARTS_DIR;
        final File f = new File(dir);
        if (!f.exists()) //noinspection ResultOfMethodCallIgnored
            f.mkdirs();
        return dir;
    }

    private static String getExternalStoragePath() {
        // Only the read-only mounted state throws here; any other state still returns the storage
        // root path.
        if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState())) {
            throw new IllegalStateException("External storage not available");
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
