/*
 * Stand-in for ScrollGalleryView's MediaInfo: one media item of the gallery. Not the library's code.
 */
package com.veinhorn.scrollgalleryview;

import com.veinhorn.scrollgalleryview.loader.MediaLoader;

public class MediaInfo {

	final MediaLoader loader;

	private MediaInfo(MediaLoader loader) {
		this.loader = loader;
	}

	public static MediaInfo mediaLoader(MediaLoader loader) {
		return new MediaInfo(loader);
	}
}
