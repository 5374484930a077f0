package com.prinorix.ui;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.prinorix.AppTest;
import com.prinorix.R;
import com.prinorix.manager.routing.RoutingManager;

import org.junit.Test;

import stubs.host.Host;

import static org.junit.Assert.assertTrue;

public class ScreenOverShowTest extends AppTest {

	@Test
	public void aScreenOpenedFromTheDrawerOverAShowIsDrawnOnTopAndAShowOpenedOverItToo() {
		CODESMainActivity main = launch("show://101");
		waitForText("You may also like");

		click("Menu");
		click("Parental Controls");
		waitForText("Parental controls");
		assertTrue(drawnOnTop(main, R.id.rootLayout));

		RoutingManager.route("show://102");
		assertTrue(Host.waitFor(() -> drawnOnTop(main, R.id.section_content), 10000));
	}

	/** Whether the view drawn at the screen's centre belongs to the last screen in the container. */
	private static boolean drawnOnTop(CODESMainActivity main, int container) {
		Fragment screen = main.getSupportFragmentManager().findFragmentById(container);
		View decor = main.getWindow().getDecorView();
		for (View view = top(decor, decor.getWidth() / 2, decor.getHeight() / 2); view != null;
				view = view.getParent() instanceof View ? (View) view.getParent() : null) {
			if (screen != null && view == screen.getView()) {
				return true;
			}
		}
		return false;
	}

	/** The shown view drawn last at the point, given in its parent's coordinates. */
	private static View top(View view, int x, int y) {
		if (!view.isShown() || x < view.getLeft() || x >= view.getRight() || y < view.getTop() || y >= view.getBottom()) {
			return null;
		}
		if (view instanceof ViewGroup) {
			for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
				View found = top(((ViewGroup) view).getChildAt(i), x - view.getLeft() + view.getScrollX(),
						y - view.getTop() + view.getScrollY());
				if (found != null) {
					return found;
				}
			}
		}
		return view instanceof ViewGroup && view.getBackground() == null ? null : view;
	}
}
