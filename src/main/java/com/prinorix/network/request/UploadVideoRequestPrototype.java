package com.prinorix.network.request;

import com.prinorix.network.FileUploadProgressListener;
import com.prinorix.network.ProgressiveRequestBody;

import java.io.File;

import okhttp3.Request;

/**
 * Uploads one video file, reporting the progress of the upload to the listener. The part name,
 * file name and content type are set by the caller.
 */
public class UploadVideoRequestPrototype extends UploadAttachmentsPrototype {
    private String contentType;
    private FileUploadProgressListener progressListener;
    private File sourceFile;
    private String dataPartName;
    private String filename;

    private UploadVideoRequestPrototype(final RequestPrototype source) {
        super(source);
    }

    public static UploadVideoRequestPrototype buildFrom(final RequestPrototype source) {
        return new UploadVideoRequestPrototype(source);
    }

    public UploadVideoRequestPrototype setContentType(final String contentType) {
        this.contentType = contentType;
        return this;
    }

    public UploadVideoRequestPrototype setProgressListener(final FileUploadProgressListener progressListener) {
        this.progressListener = progressListener;
        return this;
    }

    public UploadVideoRequestPrototype setSourceFile(final File sourceFile) {
        this.sourceFile = sourceFile;
        return this;
    }

    public UploadVideoRequestPrototype setDataPartName(final String dataPartName) {
        this.dataPartName = dataPartName;
        return this;
    }

    public UploadVideoRequestPrototype setFilename(final String filename) {
        this.filename = filename;
        return this;
    }

    @Override
    public Request build() {
        addPart(dataPartName, filename, new ProgressiveRequestBody(sourceFile, contentType, progressListener));
        return super.build();
    }
}
