/*
 * Opens a book link twice with the data partition's free space faked through Robolectric's StatFs
 * shadow, and checks what happens to a stored book folder planted under the app's files. With
 * plenty of space, the book screen gets the link's id and the server's zip path, and the folder
 * stays. With little space, a new book screen appears and the folder is gone. focus settles the
 * host and returns its current activity.
 */
package com.prinorix.ui.books;

import android.app.Activity;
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
	public void aBooksLinkHandsItsFilesToTheEngineAndTooLittleSpaceRefusesIt() {
		File stored = new File(App.getInstance().getFilesDir(), "books/401");
		assertTrue(stored.mkdirs());
		// 100000 blocks of 4 KB is about 400 MB free, far above the 20 MB mark, so nothing stored
		// may be deleted.
		freeBlocks(100000);
		Host.launch("book://402");
		assertTrue(Host.waitFor(() -> Host.current() instanceof BookActivity, 20000));
		Activity book = focus();
		assertEquals("402", book.getIntent().getStringExtra(BookActivity.PARAM_ID));
		assertEquals(server.baseUrl() + "/media/books/402.zip", book.getIntent().getStringExtra(BookActivity.PARAM_ASSETS_PATH));
		assertTrue(stored.exists());

		// Below 20 MB free, every stored book is deleted to make room; still short, the book is refused.
		book.onBackPressed();
		Host.settle();
		// 1000 blocks of 4 KB is about 4 MB, under the 20 MB mark, so the stored books are
		// cleared.
		freeBlocks(1000);
		RoutingManager.route("book://402");
		// Comparing against the first activity keeps the old, closing screen from being taken for
		// the new one.
		assertTrue(Host.waitFor(() -> Host.current() instanceof BookActivity && Host.current() != book, 10000));
		focus();
		assertFalse(stored.exists());
	}

	private static Activity focus() {
		Host.settle();
		return Host.current();
	}

	/** The data partition's free space, in 4 KB blocks. */
	private static void freeBlocks(int blocks) {
		// The total is 1000000 blocks, and the free and available counts are both set to the given
		// number.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, blocks, blocks);
	}
}
