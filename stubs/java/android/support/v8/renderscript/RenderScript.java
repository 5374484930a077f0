/*
 * Stand-in for the support library's RenderScript (android.support.v8.renderscript, not served):
 * hands on to the framework's android.renderscript.RenderScript. Not the library's code.
 */
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {

	final android.renderscript.RenderScript framework;

	private RenderScript(android.renderscript.RenderScript framework) {
		this.framework = framework;
	}

	public static RenderScript create(Context context) {
		return new RenderScript(android.renderscript.RenderScript.create(context));
	}

	public void destroy() {
		framework.destroy();
	}
}
