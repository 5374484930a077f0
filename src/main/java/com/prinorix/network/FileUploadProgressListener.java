/*
 * Callback that reports upload progress.
 */
package com.prinorix.network;

/**
 * Told the share of a file uploaded so far, as a whole percentage.
 */
public interface FileUploadProgressListener {
    /**
     * For example, 512 of 1024 bytes sent is 50.
     */
    void onProgress(int percentage);
}
