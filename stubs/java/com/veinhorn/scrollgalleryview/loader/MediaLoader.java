/*
 * Stand-in for ScrollGalleryView's MediaLoader: what the gallery asks of each media item. Not the
 * library's code.
 */
package com.veinhorn.scrollgalleryview.loader;

import android.content.Context;
import android.widget.ImageView;

public interface MediaLoader {

	/**
	 * The gallery here gives no callback (null), so none is told anything.
	 */
	interface SuccessCallback {
	}

	boolean isImage();

	void loadMedia(Context context, ImageView imageView, SuccessCallback callback);

	void loadThumbnail(Context context, ImageView thumbnailView, SuccessCallback callback);
}
