package com.prinorix.manager.thumbnail;

import com.prinorix.utils.Size;

/**
 * CUSTOM
 * <p>
 * This provides a catch all means of dealing with different / custom resolutions.
 */
public class Custom extends ThumbnailFormat {
    Custom(String value) {
        super(value);
    }

    @Override
    public float getAspectRatio() {
        // A value that does not parse as a size falls back to the 16:9 default instead of failing.
        Size size = Size.parseSizeIgnoreError(getValue());
        return size != null ? (float) size.getWidth() / (float) size.getHeight() : getDefaultAspectRatio();
    }

    /**
     * Custom formats have no fixed row size.
     *
     * @return Empty size.
     */
    @Override
    public Size getRowSizePx(boolean sliderAsTable) {
        return new Size(0, 0);
    }

    /**
     * Custom formats always show one item per row, whatever the theme says.
     */
    @Override
    public int getItemsPerRowCount() {
        return 1;
    }
}
