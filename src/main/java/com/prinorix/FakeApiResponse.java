/*
 * Hooks for fake API data; in this build both return false without touching the receiver, so
 * callers get no fake messages or cues.
 */
package com.prinorix;

import com.prinorix.entity.message.Message;
import com.prinorix.network.ContentReceiver;
import com.prinorix.network.DataReceiver;
import com.prinorix.network.content.CueSetContent;

public class FakeApiResponse {

	public static boolean loadFakeMessageResponse(final ContentReceiver<Message> receiver) {
		// No fake messages are delivered
		return false;
	}

	@SuppressWarnings("UnusedReturnValue")
	public static boolean loadFakeCueResponse(final DataReceiver<CueSetContent> receiver) {
		// No fake cues are delivered
		return false;
	}
}
