/*
 * Stand-in for the support library's RenderScript Element: hands on to the framework's
 * android.renderscript.Element. Not the library's code.
 */
package android.support.v8.renderscript;

public class Element {

	final android.renderscript.Element framework;

	private Element(android.renderscript.Element framework) {
		this.framework = framework;
	}

	public static Element U8_4(RenderScript rs) {
		return new Element(android.renderscript.Element.U8_4(rs.framework));
	}
}
