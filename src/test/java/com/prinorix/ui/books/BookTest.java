package com.prinorix.ui.books;

import android.os.Environment;

import com.prinorix.AppTest;
import com.prinorix.app.App;
import com.prinorix.manager.routing.RoutingManager;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;

import stubs.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BookTest extends AppTest {

	@Test
	public void aBooksLinkOpensItWithItsFilesAndTooLittleSpaceRefusesIt() {
		File stored = new File(App.getInstance().getFilesDir(), "books/402");
		assertTrue(stored.mkdirs());
		freeBlocks(100000);
		Host.launch("book://401");
		assertTrue(Host.waitFor(() -> Host.current() instanceof BookActivity, 20000));
		BookActivity book = (BookActivity) Host.current();
		book.onWindowFocusChanged(true);
		Host.settle();
		assertEquals("401", book.getIntent().getStringExtra("param_id"));
		assertTrue(stored.exists());

		book.onBackPressed();
		Host.settle();
		freeBlocks(1000);
		RoutingManager.route("book://401");
		assertTrue(Host.waitFor(() -> Host.current() instanceof BookActivity && Host.current() != book, 10000));
		Host.current().onWindowFocusChanged(true);
		assertFalse(stored.exists());
	}

	private static void freeBlocks(int blocks) {
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, blocks, blocks);
	}
}
