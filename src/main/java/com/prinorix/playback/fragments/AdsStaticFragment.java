/*
 * Presents a static image ad taken from the first package of the service's current sync cue.
 * updateUi sizes the image view to the ad's declared width and height, scaled to fit the screen,
 * and asks ImageManager to load the URL with this fragment as listener. When loading completes,
 * fails or is cancelled, tryPlay starts the timer for a new cue or resumes a running one. The
 * countdown therefore waits until the image attempt ends.
 */
package com.prinorix.playback.fragments;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.entity.cues.ad.AdStatic;
import com.prinorix.entity.cues.ad.StaticPackage;
import com.prinorix.ui.manager.ImageLoadingListener;
import com.prinorix.ui.manager.ImageManager;
import com.prinorix.utils.Size;
import com.prinorix.utils.Utils;

public class AdsStaticFragment extends AdsBaseFragment implements ImageLoadingListener {
    private ImageView mainImageView;

    private ImageManager imageManager;

    public static AdsStaticFragment newInstance() {
        return new AdsStaticFragment();
    }

    public AdsStaticFragment() {
        imageManager = App.graph().imageManager();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ads_static, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mainImageView = view.findViewById(R.id.imageView1);
    }

    protected void attachContent() {
        updateUi();
        updateLoadingLayoutVisibility(false);
    }

    protected void initContent() {
        if (getView() != null) {
            updateUi();
        }
    }

    public void updateUi() {
        super.updateUi();
        if (bound) {
            AdStatic adStatic = (AdStatic) adsService.getCurrentSyncCue().getPackages().get(0);
            StaticPackage streamPackage = adStatic.getFirstPackage();
            String imageUrl = streamPackage.getUrl();
            // The package gives its width and height as strings, and they are parsed to ints
            // before scaling.
            Size staticImageSize = calculateImageSize(Integer.parseInt(streamPackage.getWidth()), Integer.parseInt(streamPackage.getHeight()));
            ViewGroup.LayoutParams layoutParams = mainImageView.getLayoutParams();
            layoutParams.width = staticImageSize.getWidth();
            layoutParams.height = staticImageSize.getHeight();
            mainImageView.setLayoutParams(layoutParams);
            // Passing this as listener ties the playback start to the end of the image load.
            imageManager.displayImage(imageUrl, mainImageView, ImageManager.WHITE_BORDER_OPTION_IMAGES, this);
        }
    }

    @Override
    public void onLoadingCancelled(String arg0, View arg1) {
        tryPlay();
    }

    @Override
    public void onLoadingComplete(String arg0, View arg1, Bitmap bitmap) {
        tryPlay();
    }

    @Override
    public void onLoadingFailed(String arg0, View arg1, String arg2) {
        tryPlay();
    }

    /**
     * Nothing happens on start, because playback waits for one of the three end states.
     */
    @Override
    public void onLoadingStarted(String arg0, View arg1) {

    }

    private void tryPlay() {
        if (bound) {
            if (!adsService.isCuePlaying()) {
                adsService.startTimer();
            } else {
                adsService.resumeAds();
            }
        }
    }

    /**
     * The image is scaled down only, never up, to the screen minus a 60 dp margin on each side,
     * keeping its aspect ratio. Width is fitted first. For example, with 840 × 1680 px available,
     * a 1200 × 600 image has ratio 2 and becomes 840 × 420.
     */
    private static Size calculateImageSize(int width, int height) {
        final int margin = Utils.convertDpToPixels(60.0F) * 2;
        final float availableWidth = Resources.getSystem().getDisplayMetrics().widthPixels - margin;
        final float availableHeight = Resources.getSystem().getDisplayMetrics().heightPixels - margin;
        float newWidth = width, newHeight = height;
        final float ratio = ((float) width) / ((float) height);
        if (newWidth > availableWidth) {
            newHeight = availableWidth / ratio;
            newWidth = availableWidth;
        }

        // This check runs after the width fit and can shrink the image further. For example, 500 ×
        // 3000 with ratio 1/6 fits the width but becomes 280 × 1680.
        if (newHeight > availableHeight) {
            newWidth = availableHeight * ratio;
            newHeight = availableHeight;
        }
        // The casts truncate fractions, so 419.9 becomes 419.
        return new Size((int) newWidth, (int) newHeight);
    }

}
