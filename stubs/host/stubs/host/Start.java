/*
 * The README's start command (the host's part, no more): starts the content server stand-in on
 * 127.0.0.1, launches the app from its launcher intent (with -Dstart.link as the deep link), runs
 * the main looper until the screen settles, then prints the visible screen's texts and writes a
 * PNG of it to target/screen.png. Run: mvn -q test -Dtest=stubs.host.Start [-Dstart.link=video://1001]
 */
package stubs.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		ContentServer server = ContentServer.start(Integer.getInteger("start.port", 8642));
		try {
			Host.prepare(server.port());
			Host.launch(System.getProperty("start.link"));
			Host.waitFor(() -> !(Host.current() instanceof com.prinorix.ui.SplashActivity), 20000);
			Host.settle();

			System.out.println("== screen: " + Host.current());
			for (String text : Host.screenTexts()) {
				System.out.println(text);
			}
			List<View> windows = Host.windows();
			View root = windows.get(windows.size() - 1);
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			for (View window : windows) {
				window.draw(canvas);
			}
			try (OutputStream out = new FileOutputStream("target/screen.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("== wrote target/screen.png");
		} finally {
			server.stop();
		}
	}
}
