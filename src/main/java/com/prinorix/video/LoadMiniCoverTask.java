/*
 * Downloads the image in doInBackground and hands the scaled result to the callback in
 * onPostExecute. The callback is held only weakly, so a pending task does not keep its listener
 * alive. If the listener has been collected, the result is dropped.
 */
package com.prinorix.video;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an image from the given url, resizes it to 128x128 and passes it to a given listener.
 */
public final class LoadMiniCoverTask extends AsyncTask<Void, Void, Bitmap> {

    private WeakReference<LoadCoverCallback> reference;
    private String imageUrl;

    public LoadMiniCoverTask(String imageUrl, LoadCoverCallback callback) {
        this.reference = new WeakReference<>(callback);
        this.imageUrl = imageUrl;
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            Bitmap bitmap = BitmapFactory.decodeStream(connection.getInputStream());
            if(bitmap != null) {
                // createScaledBitmap may return the same object when the image is already 128x128,
                // so the original is recycled only when a new bitmap was made.
                Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, 128, 128, true);
                if(resizedBitmap != bitmap) {
                    bitmap.recycle();
                }
                return resizedBitmap;
            }
            // A stream that BitmapFactory can't decode gives null.
            return null;
        } catch (IOException e) {
            return null;
        }

    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // The callback receives null for failed loads and is skipped entirely once its listener is
        // gone.
        if(reference!=null && reference.get()!=null) {
            reference.get().onEpisodeMiniCoverLoaded(bitmap);
        }
    }

    public interface LoadCoverCallback {
        void onEpisodeMiniCoverLoaded(@Nullable Bitmap bitmap);
    }
}
