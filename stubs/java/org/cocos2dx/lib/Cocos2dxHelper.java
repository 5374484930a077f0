/*
 * Stand-in for the cocos2d-x game engine's helper: only the listener the app implements. Not the
 * engine's code.
 */
package org.cocos2dx.lib;

public class Cocos2dxHelper {

	public interface Cocos2dxHelperListener {
		void runOnGLThread(Runnable runnable);

		void showDialog(String title, String message);
	}
}
