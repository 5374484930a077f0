package com.prinorix.network.request;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Uploads one profile image (avatar or background), a JPEG file, in the part named "image".
 */
public class UploadProfileImagePrototype extends UploadAttachmentsPrototype {
    private static final String PART_NAME = "image";
    private static final MediaType CONTENT_TYPE = MediaType.parse("image/jpeg");

    private File sourceFile;
    private String filename;

    private UploadProfileImagePrototype(final RequestPrototype source) {
        super(source);
    }

    public static UploadProfileImagePrototype buildFrom(final RequestPrototype source) {
        return new UploadProfileImagePrototype(source);
    }

    public UploadProfileImagePrototype setSourceFile(final File sourceFile) {
        this.sourceFile = sourceFile;
        return this;
    }

    public UploadProfileImagePrototype setFilename(final String filename) {
        this.filename = filename;
        return this;
    }

    @Override
    public Request build() {
        addPart(PART_NAME, filename, RequestBody.create(CONTENT_TYPE, sourceFile));
        return super.build();
    }
}
