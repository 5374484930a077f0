/*
 * Streams a file as an OkHttp request body while reporting upload progress: writeTo copies the
 * file in 32 KiB segments straight into the sink's buffer and, after flushing each one, passes the
 * cumulative whole percentage to the listener.
 */
package com.prinorix.network;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class ProgressiveRequestBody extends RequestBody {

    private static final int SEGMENT_SIZE = 32 * 1024;

    private final File file;
    private final String contentType;
    private final FileUploadProgressListener listener;

    public ProgressiveRequestBody(File file, String contentType, FileUploadProgressListener listener) {
        this.file = file;
        this.contentType = contentType;
        this.listener = listener;
    }

    @Override
    public long contentLength() {
        // Uses the file's current length, so the declared length matches the streamed bytes only
        // while the file is unchanged.
        return file.length();
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse(contentType);
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long uploaded = 0;
        try (Source source = Okio.source(file)) {
            int percentage;
            // remaining holds the total size; an empty file reads -1 at once, so no division and
            // no progress call happen.
            long read, remaining = file.length();
            while ((read = source.read(sink.buffer(), SEGMENT_SIZE)) != -1) {
                uploaded += read;
                sink.flush();
                // Uses long arithmetic; a 100 KiB file read in full 32 KiB segments reports 32,
                // 64, 96, then 100.
                percentage = (int) (100 * uploaded / remaining);
                listener.onProgress(percentage);
            }
        }
    }
}
