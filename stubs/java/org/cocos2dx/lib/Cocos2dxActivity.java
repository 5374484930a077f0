/*
 * Stand-in for the cocos2d-x game engine's activity. The engine (its native library, GL surface and
 * renderer) is not here: this activity lays out the frame the engine would draw in; work handed to
 * the GL thread is not run, as no renderer runs. Not the engine's code.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * Neither abstract nor a Cocos2dxHelperListener, unlike the engine's activity, so a subclass that
 * implements that listener declares it itself.
 */
public class Cocos2dxActivity extends Activity {

	private static Context sContext;

	protected FrameLayout mFrameLayout;

	public static Context getContext() {
		return sContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
		init();
	}

	public void init() {
		mFrameLayout = new FrameLayout(this);
		setContentView(mFrameLayout);
	}

	/** For the engine's renderer, which does not run here. */
	public void runOnGLThread(Runnable runnable) {
	}
}
