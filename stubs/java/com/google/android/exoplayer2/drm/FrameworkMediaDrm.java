/*
 * Stand-in for ExoPlayer's FrameworkMediaDrm, the DRM of the platform for one scheme. The stand-in
 * supports the Widevine scheme only (C.WIDEVINE_UUID) and opens no platform DRM. Not the library's
 * code.
 */
package com.google.android.exoplayer2.drm;

import com.google.android.exoplayer2.C;

import java.util.UUID;

public final class FrameworkMediaDrm {

    private FrameworkMediaDrm() {
    }

    /**
     * @throws UnsupportedDrmException for any scheme but Widevine.
     */
    public static FrameworkMediaDrm newInstance(UUID uuid) throws UnsupportedDrmException {
        // Only Widevine passes and no platform MediaDrm is made, while ExoPlayer's tries any
        // scheme the device's MediaDrm supports.
        if (!C.WIDEVINE_UUID.equals(uuid)) {
            throw new UnsupportedDrmException("Unsupported DRM scheme " + uuid);
        }
        return new FrameworkMediaDrm();
    }
}
