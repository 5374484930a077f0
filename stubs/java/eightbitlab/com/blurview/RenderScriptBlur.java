/*
 * Stand-in for BlurView's RenderScript blur algorithm: BlurView's stand-in does not blur, so this
 * only names the algorithm chosen. Not the library's code.
 */
package eightbitlab.com.blurview;

import android.content.Context;

/**
 * Ignores both arguments, unlike the library's constructor, which creates a RenderScript context
 * and blur script.
 */
public class RenderScriptBlur {

	public RenderScriptBlur(Context context, boolean canModifyBitmap) {
	}
}
