/*
 * Declares the allowed string values for video encoding and delivery format, checked on annotated
 * parameters at compile time only.
 */
package com.prinorix.playback;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Media {

    /**
     * Source retention means these annotations exist only for lint checks and are absent at
     * runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({VideoEncoding.H264, VideoEncoding.H265})
    public @interface VideoEncoding {
        String H264 = "h264";
        String H265 = "h265";
    }

    @Retention(RetentionPolicy.SOURCE)
    @StringDef({DeliveryFormat.HLS , DeliveryFormat.MPD, DeliveryFormat.SL, DeliveryFormat.MP4})
    public @interface DeliveryFormat {
        String HLS = "hls";
        String MP4 = "mp4";
        String MPD = "mpd";
        String SL = "sl";
    }

}
