/*
 * Stand-in for the ScrollGalleryView widget: shows the selected media large above a row of
 * thumbnails; a tap on a thumbnail shows that media. The library's swipe pager and pinch zoom are
 * not drawn. Not the library's code.
 */
package com.veinhorn.scrollgalleryview;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

public class ScrollGalleryView extends LinearLayout {

	private final ImageView mediaView;
	private final LinearLayout thumbnails;
	private int thumbnailSize;

	public ScrollGalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mediaView = new ImageView(context);
		addView(mediaView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		HorizontalScrollView scroll = new HorizontalScrollView(context);
		thumbnails = new LinearLayout(context);
		scroll.addView(thumbnails);
		addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public ScrollGalleryView setThumbnailSize(int size) {
		thumbnailSize = size;
		return this;
	}

	public ScrollGalleryView setZoom(boolean zoom) {
		return this;
	}

	public ScrollGalleryView setFragmentManager(FragmentManager fragmentManager) {
		return this;
	}

	public ScrollGalleryView addMedia(List<MediaInfo> media) {
		for (MediaInfo info : media) {
			ImageView thumbnail = new ImageView(getContext());
			thumbnails.addView(thumbnail, new LayoutParams(thumbnailSize, thumbnailSize));
			info.loader.loadThumbnail(getContext(), thumbnail, null);
			thumbnail.setOnClickListener(view -> info.loader.loadMedia(getContext(), mediaView, null));
		}
		if (!media.isEmpty() && mediaView.getDrawable() == null) {
			media.get(0).loader.loadMedia(getContext(), mediaView, null);
		}
		return this;
	}
}
