/*
 * Loads the device's videos and images from MediaStore, newest modified first, and finds or
 * generates their mini thumbnail paths. Each of these lookups runs on a shared four-thread pool,
 * and the result is posted back to the main thread through the callback interfaces declared at the
 * bottom. The static helpers rotate or mirror a bitmap, either by a number of degrees or by an
 * EXIF orientation code. When they produce a new bitmap they recycle the input, and they return
 * null if memory runs out.
 */
package com.prinorix.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.prinorix.entity.gallery.MediaItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import timber.log.Timber;

public class MediaHelper {


    /**
     * A fixed pool of four threads, so several loads can run at once and their callbacks may
     * arrive in a different order from the calls.
     */
    private ExecutorService service;

    /**
     * Bound to the main looper, so every result posted from a worker reaches its callback on the
     * UI thread.
     */
    private Handler handler;

    public MediaHelper() {
        service = Executors.newFixedThreadPool(4);
        handler = new Handler(Looper.getMainLooper());
    }

    public void getAllVideo(@Nullable Context context, OnMediaListLoadingResponse response) {
        // With no context nothing is queried, and the callback runs at once on the caller's thread
        // with an immutable empty list rather than on the main thread later.
        if (context == null) {
            response.onMediaLoaded(Collections.emptyList());
            return;
        }
        service.submit(() -> {
            Timber.d("Thread: %s", Thread.currentThread().getName());
            List<MediaItem> mediaItems = new ArrayList<>();
            // DATA supplies the file path, and _ID supplies the content provider id that
            // getVideoThumbnailPath later takes as videoId.
            String[] projection = {
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.WIDTH,
                    MediaStore.Video.Media.HEIGHT
            };
            // Sorting by DATE_MODIFIED descending puts the most recently changed file first in the
            // list.
            Cursor cursor = context.getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                    null, null, MediaStore.Video.Media.DATE_MODIFIED + " DESC");
            // A null or empty cursor skips the loop, so the callback still fires with an empty
            // list.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    MediaItem mediaItem = new MediaItem(true);
                    // getColumnIndexOrThrow throws if a column is absent; the Future from submit
                    // swallows that exception, so the callback is then never called.
                    mediaItem.setContentProviderId(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)));
                    mediaItem.setFileUri(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
                    mediaItem.setWidth(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.WIDTH)));
                    mediaItem.setHeight(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.HEIGHT)));
                    mediaItems.add(mediaItem);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
            // The list is handed to the main thread and not touched by the worker afterwards.
            handler.post(() -> response.onMediaLoaded(mediaItems));
        });
    }

    public void getAllImages(@Nullable Context context, OnMediaListLoadingResponse response) {
        if (context == null) {
            response.onMediaLoaded(Collections.emptyList());
            return;
        }
        service.submit(() -> {
            Timber.d("Thread: %s", Thread.currentThread().getName());
            List<MediaItem> mediaItems = new ArrayList<>();
            String[] projection = {
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.WIDTH,
                    MediaStore.Images.Media.HEIGHT,
                    MediaStore.Images.Media.ORIENTATION
            };
            Cursor cursor = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                    null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Image items are built with false where video items pass true.
                    MediaItem mediaItem = new MediaItem(false);
                    mediaItem.setFileUri(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
                    mediaItem.setContentProviderId(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)));
                    mediaItem.setWidth(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH)));
                    mediaItem.setHeight(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT)));
                    // Unlike the other columns, ORIENTATION is looked up with getColumnIndex,
                    // which returns -1 instead of throwing when the column is missing.
                    mediaItem.setOrientation(cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION)));
                    mediaItems.add(mediaItem);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
            handler.post(() -> response.onMediaLoaded(mediaItems));
        });
    }

    public void getVideoThumbnailPath(Context context, long videoId, OnThumbnailLoadingResponse response) {
        service.submit(() -> {
            Timber.d("Thread: %s", Thread.currentThread().getName());
            // The first query reads a stored thumbnail; when none exists, one is generated and the
            // query is repeated, so the delivered path can still be null if generation fails.
            String path = queryVideoThumbnail(context, videoId);
            if (TextUtils.isEmpty(path)) {
                createVideoThumbnail(context, videoId);
                path = queryVideoThumbnail(context, videoId);
            }
            if (response != null) {
                // A copy is needed because path is reassigned above and the posted lambda can only
                // capture an effectively final variable.
                String finalPath = path;
                handler.post(() -> response.onThumnaiLoaded(finalPath));
            }
        });
    }

    public void getImageThumbnailPath(Context context, long imageId, OnThumbnailLoadingResponse response) {
        service.submit(() -> {
            // Follows the same query, generate and requery order as the video version, without the
            // thread log line.
            String path = queryImageThumbnail(context, imageId);
            if (TextUtils.isEmpty(path)) {
                createImageThumbnail(context, imageId);
                path = queryImageThumbnail(context, imageId);
            }
            if (response != null) {
                String finalPath = path;
                handler.post(() -> response.onThumnaiLoaded(finalPath));
            }
        });
    }

    private String queryImageThumbnail(Context context, long imageId) {
        String filePath = null;
        String[] projection = {MediaStore.Images.Thumbnails.DATA};
        // queryMiniThumbnail returns the MINI_KIND thumbnail rows for this image id; only the
        // first row's file path is used.
        Cursor cursor = MediaStore.Images.Thumbnails.queryMiniThumbnail(context.getContentResolver(),
                imageId, MediaStore.Images.Thumbnails.MINI_KIND, projection);
        if (cursor != null && cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.DATA);
            filePath = cursor.getString(column_index);
        }
        if (cursor != null) {
            cursor.close();
        }
        return filePath;
    }

    private String queryVideoThumbnail(Context context, long videoId) {
        String filePath = null;
        String[] projection = new String[]{MediaStore.Video.Thumbnails.DATA};
        // Matches thumbnail rows by VIDEO_ID and returns the first row's path, or null when no row
        // exists.
        Cursor cursor = context.getContentResolver().
                query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                        projection,
                        MediaStore.Video.Thumbnails.VIDEO_ID + "=?",
                        new String[]{String.valueOf(videoId)}, null);
        if (cursor != null && cursor.moveToFirst()) {
            filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
        }
        if (cursor != null) {
            cursor.close();
        }
        return filePath;
    }

    /**
     * The returned bitmap is ignored by callers; the call is made so that the platform creates and
     * stores the missing mini thumbnail for the requery to find.
     */
    private static Bitmap createImageThumbnail(Context context, long mId) {
        return MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), mId,
                MediaStore.Images.Thumbnails.MINI_KIND, null);
    }

    private static Bitmap createVideoThumbnail(Context context, long mId) {
        return MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), mId,
                MediaStore.Video.Thumbnails.MINI_KIND, null);
    }

    @Nullable
    public static Bitmap rotateBitmapDegree(Bitmap bitmap, int degree) {
        Matrix matrix = new Matrix();
        // The result takes the rotated bounds, e.g. degree 90 on a 100x50 bitmap yields a 50x100
        // bitmap.
        matrix.setRotate(degree);
        try {
            Bitmap sourceBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
            // createBitmap may hand back the source itself for an identity matrix
            if (sourceBitmap != bitmap) {
                bitmap.recycle();
            }
            bitmap = sourceBitmap;
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
            // On OutOfMemoryError the input bitmap has not been recycled yet and stays usable,
            // while the caller receives null.
            return null;
        }
        return bitmap;
    }

    @Nullable
    public static Bitmap rotateBitmap(Bitmap bitmap, int orientation) {
        // The matrix is filled per EXIF code. Where setRotate is followed by postScale(-1, 1), the
        // horizontal mirror is applied after the rotation, e.g. TRANSPOSE rotates by 90 and then
        // flips.
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_NORMAL: {
                return bitmap;
            }
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL: {
                matrix.setScale(-1, 1);
            }
            break;
            case ExifInterface.ORIENTATION_ROTATE_180: {
                matrix.setRotate(180);
            }
            break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL: {
                matrix.setRotate(180);
                matrix.postScale(-1, 1);
            }
            break;
            case ExifInterface.ORIENTATION_TRANSPOSE: {
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
            }
            break;
            case ExifInterface.ORIENTATION_ROTATE_90: {
                matrix.setRotate(90);
            }
            break;
            case ExifInterface.ORIENTATION_TRANSVERSE: {
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
            }
            break;
            case ExifInterface.ORIENTATION_ROTATE_270: {
                matrix.setRotate(-90);
            }
            break;
            default: {
                // Codes outside the eight handled values, like NORMAL, return the input bitmap
                // unchanged and do not recycle it.
                return bitmap;
            }
        }
        try {
            Bitmap sourceBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
            // The input is recycled once the transformed copy exists, so callers must switch to
            // the returned bitmap.
            bitmap.recycle();
            bitmap = sourceBitmap;
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
            return null;
        }
        return bitmap;
    }


    /**
     * Receives a thumbnail file path that may be null; it is called on the main thread.
     */
    public interface OnThumbnailLoadingResponse {
        void onThumnaiLoaded(@Nullable String path);
    }

    /**
     * Called on the main thread with the loaded items, except in the null-context case, where it
     * runs synchronously.
     */
    public interface OnMediaListLoadingResponse {
        void onMediaLoaded(List<MediaItem> mediaItems);
    }
}
