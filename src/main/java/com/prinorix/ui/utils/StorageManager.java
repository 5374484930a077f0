/*
 * Static helpers that choose a cache directory and read storage sizes. Cache lookups prefer the
 * app's folder on mounted external storage, fall back to the app's internal cache when that cannot
 * be used, and can add a named subfolder on top. The size helpers query StatFs for a path and
 * return 0 on any exception instead of throwing.
 */
package com.prinorix.ui.utils;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.prinorix.app.App;

import java.io.File;
import java.io.IOException;

@SuppressLint("NewApi") public class StorageManager {

    public static final String TAG = "StorageManager";

    public static final String VIDEO_DIR_NAME = "video";
    public static final String VIDEO_TEMP_DIR_NAME = "videotemp";

    private StorageManager() {
    }

    public static File getIndividualCacheDirectory(String dirName){
        File parentDir = getCacheDirectory();
        File cacheDir  = new File(parentDir, dirName);
        // mkdir creates only the last level, which is enough because the parent comes from
        // getCacheDirectory; if it fails, the parent cache directory is returned instead.
        if(!cacheDir.exists() && !cacheDir.mkdir()){
            cacheDir = parentDir;
        }
        return cacheDir;
    }

    public static File getCacheDirectory(){
        //check to see if we can access external storage
        File appCacheDir = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            appCacheDir = getExternalCacheDir();
        }

        if (null == appCacheDir){
            // Reached when external storage is not mounted or its cache folder could not be
            // created.
            appCacheDir = App.getInstance().getCacheDir();
        }

        return appCacheDir;
    }

    private static File getExternalCacheDir() {
        File dataDir = new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data");
        File appCacheDir = new File(new File(dataDir, App.getInstance().getPackageName()), "cache");
        if (!appCacheDir.exists()) {
            try {
                // The .nomedia marker goes into Android/data itself; if it cannot be created this
                // is only logged and the cache setup goes on.
                new File(dataDir, ".nomedia").createNewFile();
            } catch (IOException e) {
                Log.w(StorageManager.TAG, "Can't create \".nomedia\" file in application external cache directory", e);
            }
            if (!appCacheDir.mkdirs()) {
                Log.w(StorageManager.TAG, "Unable to create external cache directory");
                // Null makes getCacheDirectory fall back to the internal cache.
                return null;
            }
        }
        return appCacheDir;
    }

    public static long totalMemory(String path) {
        long result = 0;
        try {
            StatFs stat = new StatFs(path);

            if (android.os.Build.VERSION.SDK_INT < 18) {
                // Before API 18 the getters return int, so the count is widened to long first;
                // 1,000,000 blocks of 4096 bytes is 4,096,000,000, beyond the int range.
                result = (long) stat.getBlockCount() * stat.getBlockSize();
            } else {
                result = stat.getBlockCountLong() * stat.getBlockSizeLong();
            }
        } catch (Exception e) {
        }
        // Stays 0 when StatFs throws, for example on a path it rejects.
        return result;
    }

    @SuppressLint("NewApi")
    public static long freeMemory(String path) {
        long result = 0;
        try {
            StatFs stat = new StatFs(path);
            if (android.os.Build.VERSION.SDK_INT < 18) {
                // Counts only the blocks available to the app, not every free block.
                result = (long) stat.getAvailableBlocks() * stat.getBlockSize();
            } else {
                result =  stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
            }
        } catch (Exception e) {
        }
        return result;
    }

    @SuppressLint("NewApi")
    public static long busyMemory(String path) {
        long busy   = 0;
        long total  = 0;
        long free   = 0;
        try {
            StatFs stat = new StatFs(path);
            if (android.os.Build.VERSION.SDK_INT < 18) {
                total   = (long) stat.getBlockCount() * stat.getBlockSize();
                free    = (long)stat.getAvailableBlocks() * stat.getBlockSize();
            } else {
                total   = stat.getBlockCountLong() * stat.getBlockSizeLong();
                free    = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
            }
            // Used space is the total minus the space available to the app, so blocks held back
            // for the system count as busy.
            busy = total - free;
        } catch (Exception e) {
        }
        return busy;
    }

    public static long getFileSise(String path) {
        // -1 stands for a missing file or a failure, which keeps it apart from an existing empty
        // file of length 0.
        long fileSize   = -1;
        try {
            File file = new File(path);
            if(file.exists()) {
                fileSize = file.length();
            }
        } catch (Exception e) {

        }
        return fileSize;
    }
}
