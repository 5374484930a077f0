/*
 * Turns a gallery media item into an image file ready for use: it decodes the image, applies its
 * recorded rotation, shrinks it to fit a 1920 by 1920 box while keeping its aspect ratio, and
 * saves it as a quality-90 JPEG in the app cache. If decoding or saving fails, a File for the
 * original path is returned instead.
 */
package com.prinorix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;

import com.prinorix.entity.gallery.MediaItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    public static File prepareImageFile(Context context, MediaItem media, String file_name){
        File result = null;

        int height = 1920;
        int width = 1920;

        Bitmap bitmap = BitmapFactory.decodeFile(media.getFileUri());

        if (media.getOrientation() != 0)
            bitmap = MediaHelper.rotateBitmapDegree(bitmap, media.getOrientation());

        // The size test uses the dimensions recorded on the media item, not those of the decoded
        // and rotated bitmap; a null bitmap means decoding failed.
        if(bitmap != null && (height < media.getHeight() || width < media.getWidth())){
            bitmap = resize(bitmap, width, height);
        }

        if (bitmap != null)
            result = saveBitmapToFile(context,bitmap, file_name);

        return result == null? new File(media.getFileUri()) : result;
    }

    /**
     * Fits the bitmap inside width by height while keeping its ratio. A 4000x3000 image has ratio
     * 1.33, which the wanted 1.0 does not exceed, so width is capped at 1920 and height becomes
     * 1440.
     */
    private static Bitmap resize(Bitmap bitmap, int width, int height) {
        if (height > 0 && width > 0) {
            float h, w;
            float whRatio = (float) bitmap.getWidth() / bitmap.getHeight();
            float wanted = (float) width / height;
            if (wanted > whRatio) {
                h = height;
                w = h * whRatio;
            } else {
                w = width;
                h = w / whRatio;
            }
            return Bitmap.createScaledBitmap(bitmap, (int) w, (int) h, true);
        }

        return bitmap;
    }

    /**
     * An existing cache file with the same name is overwritten. The JPEG is built fully in memory
     * before being written, and null is returned on any IOException.
     */
    public static File saveBitmapToFile(@NonNull Context context, Bitmap bitmap, String fileName) {
        try {
            File file = new File(context.getCacheDir(), fileName);
            file.createNewFile();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
            byte[] bitmapData = bos.toByteArray();
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(bitmapData);
            fos.flush();
            fos.close();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
