/*
 * VideoView subclass that adds only the two-argument constructor, which layout inflation calls, so
 * ad layouts can name it.
 */
package com.prinorix.ui.view.adsvideo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * Plays the video of an ad on the ad screen.
 */
public class AdsVideoView extends VideoView {

    public AdsVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
