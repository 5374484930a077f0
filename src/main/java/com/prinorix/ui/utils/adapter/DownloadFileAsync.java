package com.prinorix.ui.utils.adapter;

import android.os.AsyncTask;

import com.prinorix.R;
import com.prinorix.manager.AnalyticsManager;
import com.prinorix.ui.utils.StorageManager;
import com.prinorix.web.RequestHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

/**
 * Takes params [url, file name]. The result is the cached file's absolute path, one of the
 * NOT_AVAIL constants, or null when offline or incomplete.
 */
public class DownloadFileAsync extends
        AsyncTask<String, Integer, String> {

    public static final String DOWNLOAD_NOT_AVAIL_DOWNLOAD = "NOT_AVAIL_DOWNLOAD";
    public static final String DOWNLOAD_NOT_AVAIL_SPACE = "NOT_AVAIL_SPACE";

    protected void onPreExecute() {
        downloadFileAsyncListner.onPreExecute();
        isDownloading = true;

    }

    private File tempFile;
    private FileOutputStream fileOutput;
    private InputStream inputStream;


    boolean isDownloading;
    @Override
    protected String doInBackground(String... params) {
        // This still ends in onPostExecute(null), but onStartDownload never fires.
        if(!RequestHelper.isOnline()) return null;

        String fileName = null;
        boolean completed = false;
        try {
            String url = params[0];
            fileName = params[1];

            URL wallpaperURL = new URL(url);
            URLConnection connection = wallpaperURL.openConnection();

            connection.connect();
            // Completion is judged later by bytes written equalling this value, or by the stream ending when it is -1.
            totalFileSize = connection.getContentLength();

            File temp  = StorageManager.getIndividualCacheDirectory("videotemp");
            long freeMem = StorageManager.freeMemory(temp.getAbsolutePath());
            // These checks run before the output file is created, so these early returns leave
            // nothing to close or delete.
            if(totalFileSize == 0) return DOWNLOAD_NOT_AVAIL_DOWNLOAD;
            if(totalFileSize > freeMem) return DOWNLOAD_NOT_AVAIL_SPACE;

            // You can not trigger onStartDownlad in onPreExecute part because it may not be actual data value before the file starts downloading
            publishProgress();

            // Open output file in local cache for video temp files
            tempFile = new File(temp, fileName);
            fileOutput = new FileOutputStream(tempFile);

            // Input stream to read file
            inputStream = connection.getInputStream();

            byte[] buffer = new byte[1024];
            int bufferLength;

            // Read file and write it into local cache
            while ((isDownloading) && (bufferLength = inputStream.read(buffer)) > 0 ) {
                fileOutput.write(buffer, 0, bufferLength);
                downloadedFileSize += bufferLength;
                publishProgress(downloadedFileSize, totalFileSize);
            }

            fileOutput.flush();
            completed = true;

        } catch (Exception e) {
            // Failures are logged and not rethrown, so the cleanup and the size check below still
            // run.
            HashMap<String, String> eventAttributes = new HashMap<>();
            eventAttributes.put("error", e.getMessage() != null ? e.getMessage(): "Unknown");
            AnalyticsManager.logEvent(com.prinorix.R.string.event_download_failure, eventAttributes);
        }

        try {
            if(fileOutput != null) {
                fileOutput.close();
            }
        } catch (IOException e) {
        }

        try {
            if(inputStream != null) {
                inputStream.close();
            }
        } catch (IOException e) {
        }

        // If we have downloaded a file completely we can move it in 'video' directory. Otherwise delete it
        if(downloadedFileSize == totalFileSize || (totalFileSize == -1 && completed)) {
            // Move the file into video cache directory
            File cacheDir = StorageManager.getIndividualCacheDirectory("video");
            File videoCached = new File(cacheDir, fileName);
            tempFile.renameTo(videoCached);

            return videoCached.getAbsolutePath();
        } else {
            if(tempFile != null && tempFile.exists()) {
                tempFile.delete();
            }
            return null;
        }

    }

    protected void  onProgressUpdate(Integer... values) {
        // We do not use any values. So if there are no any values - it is start downloading callback, otherwise it is just progress update
        if(values.length == 0) downloadFileAsyncListner.onStartDownload(totalFileSize);
        else downloadFileAsyncListner.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(String result) {
        isDownloading = false;
        downloadFileAsyncListner.onPostExecute(result);
    }

    /**
     * Every callback uses the listener without a null check, so null is rejected here.
     */
    public DownloadFileAsync(DownloadFileAsyncListner downloadFileAsyncListner) {
        if(downloadFileAsyncListner == null) {
            throw new NullPointerException("DownloadFileAsyncListner should not be NULL");
        }

        this.downloadFileAsyncListner = downloadFileAsyncListner;
    }

    /**
     * Stays -1 until the connection reports a length.
     */
    private int totalFileSize = -1;
    private int downloadedFileSize = 0;

    private DownloadFileAsyncListner downloadFileAsyncListner;

    public interface DownloadFileAsyncListner {
        void onPreExecute();
        void onStartDownload(int totalFileSize);
        void onProgressUpdate(Integer... progress);
        void onPostExecute(String fileName);
    }
}
