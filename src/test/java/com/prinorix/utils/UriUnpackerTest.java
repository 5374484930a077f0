package com.prinorix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UriUnpackerTest {

	@Test
	public void readsTheSegmentsAfterTheTargetInOrderThenTheDefaults() {
		UriUnpacker unpacker = new UriUnpacker(Uri.parse("nav://search/42/true"));

		assertEquals(42, unpacker.nextIntValue());
		assertTrue(unpacker.nextBooleanValue(false));
		assertEquals(0L, unpacker.nextLongValue());
		assertTrue(unpacker.nextBooleanValue(true));
	}
}
