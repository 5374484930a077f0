/*
 * Stand-in for the BlurView widget: a FrameLayout that lays out its children over its overlay colour.
 * The blur of what lies behind it (a renderer's work) is not done. Not the library's code.
 */
package eightbitlab.com.blurview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BlurView extends FrameLayout {

	public BlurView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOverlayColor(int color) {
		setBackgroundColor(color);
	}

	/**
	 * The root and the chained settings are ignored; the library blurs the root's content behind
	 * this view.
	 */
	public BlurView setupWith(ViewGroup rootView) {
		return this;
	}

	public BlurView windowBackground(Drawable background) {
		return this;
	}

	public BlurView blurAlgorithm(RenderScriptBlur algorithm) {
		return this;
	}

	public BlurView blurRadius(float radius) {
		return this;
	}
}
