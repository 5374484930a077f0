/*
 * Shows a list of image URLs in a gallery the user can swipe and zoom. Callers go through
 * startWithContext, which rejects a null context or an empty list and packs the URLs into the
 * launch intent. onCreate reads them back, wraps each one in a loader that draws it through the
 * app's ImageManager, and hands the list to the ScrollGalleryView in the layout.
 */
package com.prinorix.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.ui.manager.ImageManager;
import com.veinhorn.scrollgalleryview.MediaInfo;
import com.veinhorn.scrollgalleryview.ScrollGalleryView;
import com.veinhorn.scrollgalleryview.loader.MediaLoader;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class GalleryActivity  extends AppCompatActivity {

    private static final String KEY_LIST_URLS = "gallery.activity.key_list_urls";

    /**
     * Tries to start GalleryActivity.
     *
     * @param context a context to start activity with.
     * @param listUrls a list of image urls.
     *
     * @return a result of starting of activity (true if start was successful or false otherwise).
     */
    public static boolean startWithContext(
                                        @Nullable Context context,
                                        @Nullable List<String> listUrls) {

        if (context == null) {
            Timber.e("Can't open image because context is null");
            return false;
        }
        if (listUrls == null || listUrls.isEmpty()) {
            Timber.e("Can't open images because list urls is empty");
            return false;
        }

        Intent intent = new Intent(context, GalleryActivity.class);
        // Copied into an ArrayList because the intent extra needs that type, whatever kind of List
        // the caller passed.
        intent.putStringArrayListExtra(KEY_LIST_URLS, new ArrayList<>(listUrls));

        if (!(context instanceof Activity)) {
            // Android requires a new task to start an activity from a context that is not an
            // activity, such as the application, and throws otherwise.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        ArrayList<String> listUrls = getIntent().getStringArrayListExtra(KEY_LIST_URLS);
        // Covers launches made without the extra, such as a direct start that skips
        // startWithContext; the activity then closes at once.
        if (listUrls == null || listUrls.isEmpty()) {
            Timber.e("Can't open images because list urls is empty");
            finish();
            return;
        }

        List<MediaInfo> listInfo = new ArrayList<>(listUrls.size());
        for (String url : listUrls) {
            listInfo.add(MediaInfo.mediaLoader(new UILImageLoader(url)));
        }

        ((ScrollGalleryView) findViewById(R.id.scroll_gallery_view))
                .setThumbnailSize(100)
                .setZoom(true)
                .setFragmentManager(getSupportFragmentManager())
                .addMedia(listInfo);
    }

    /**
     * Supplies one URL to the gallery; the full image and the thumbnail both load that same URL
     * into whichever view the gallery provides.
     */
    private static class UILImageLoader implements MediaLoader {

        /**
         * Taken from the app's object graph each time a loader is built, so App must be set up
         * before onCreate builds the list.
         */
        private ImageManager imageManager = App.graph().imageManager();
        private String url;

        public UILImageLoader(String url) {
            this.url = url;
        }

        @Override
        public boolean isImage() {
            // Returns true for every entry, so the gallery treats each one as a still image.
            return true;
        }

        @Override
        public void loadMedia(Context context, ImageView imageView, SuccessCallback callback) {
            imageManager.displayImage(url, imageView);
        }

        @Override
        public void loadThumbnail(Context context, ImageView thumbnailView, SuccessCallback callback) {
            imageManager.displayImage(url, thumbnailView);
        }
    }
}
