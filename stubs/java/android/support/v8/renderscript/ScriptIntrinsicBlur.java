/*
 * Stand-in for the support library's ScriptIntrinsicBlur: hands on to the framework's
 * android.renderscript.ScriptIntrinsicBlur. Not the library's code.
 */
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {

	private final android.renderscript.ScriptIntrinsicBlur framework;

	private ScriptIntrinsicBlur(android.renderscript.ScriptIntrinsicBlur framework) {
		this.framework = framework;
	}

	public static ScriptIntrinsicBlur create(RenderScript rs, Element element) {
		return new ScriptIntrinsicBlur(android.renderscript.ScriptIntrinsicBlur.create(rs.framework, element.framework));
	}

	public void setRadius(float radius) {
		framework.setRadius(radius);
	}

	public void setInput(Allocation input) {
		framework.setInput(input.framework);
	}

	public void forEach(Allocation output) {
		framework.forEach(output.framework);
	}

	public void destroy() {
		framework.destroy();
	}
}
