/*
 * Turns an already prepared request prototype into a multipart form upload. The constructor copies
 * the source's network, request, base URI and parameters. Callers add file parts and then call
 * build() once. build() copies the parameters in as plain form fields after the file parts and
 * always sends the body with POST, whatever method the source request names.
 */
package com.prinorix.network.request;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * A request sent as a multipart form POST: every parameter becomes a form field, and each added
 * file a part of its own. Parameters are sent as they are, without form encoding.
 */
public class UploadAttachmentsPrototype extends RequestPrototype {
    /**
     * FORM type makes the body multipart/form-data, with one part per field or file.
     */
    private final MultipartBody.Builder bodyBuilder = new MultipartBody.Builder()
            .setType(MultipartBody.FORM);

    /**
     * Takes the network, request, base URI and the parameters collected so far from the given
     * prototype.
     */
    protected UploadAttachmentsPrototype(final RequestPrototype source) {
        super(source.getNetwork(), source.getSourceRequest(), source.getBaseUri(), false);
        // Parameters added to the source after this point are not carried over.
        getParams().putAll(source.getParams());
    }

    public static UploadAttachmentsPrototype buildFrom(final RequestPrototype source) {
        return new UploadAttachmentsPrototype(source);
    }

    /**
     * Adds the file as a part named after the file name.
     */
    public void addPart(final String fileName, final MediaType contentType, final File file) {
        // The file name serves as both the field name and the filename, so "photo.jpg" is sent in
        // a part named "photo.jpg".
        addPart(fileName, fileName, RequestBody.create(contentType, file));
    }

    protected void addPart(final String partName, final String fileName, final RequestBody body) {
        bodyBuilder.addFormDataPart(partName, fileName, body);
    }

    /**
     * Like the parent's build(), this fills the builders in place, so call it once.
     */
    @Override
    public Request build() {
        // Parameters are added when build() runs, so they come after every file part in the body.
        for (Map.Entry<String, String> entry : getParams().entrySet()) {
            bodyBuilder.addFormDataPart(entry.getKey(), entry.getValue());
        }
        // POST is set here regardless of the source request's method.
        return getRequestBuilder()
                .url(getUriBuilder().toString())
                .header("User-Agent", System.getProperty("http.agent"))
                .post(bodyBuilder.build())
                .build();
    }
}
