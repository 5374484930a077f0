/*
 * Drives ApiClient against the content server after a full app initialization. It registers and
 * logs in one account, keeps the token after UserAuthenticatedEvent, checks a plus sign in a form
 * value, sends a signed playlist request, and checks two error shapes. Errors surface only when
 * getData() is called on the container, as a DataRequestException with a ServerException cause.
 */
package com.prinorix.network;

import com.prinorix.app.App;
import com.prinorix.entity.CODESPlaylist;
import com.prinorix.entity.RadioTrack;
import com.prinorix.entity.UserInfo;
import com.prinorix.event.UserAuthenticatedEvent;
import com.prinorix.network.exception.DataRequestException;
import com.prinorix.network.exception.ServerException;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class AccountRequestsTest extends NetworkTestBase {

	@Test
	public void registerThenLoginKeepsTheTokenAndTheServersErrorsComeBackOnAnyStatus() throws Exception {
		initialize();
		ApiClient api = App.graph().apiClient();

		ResponseContainer<UserInfo> registration = await(done -> api.register(
				Map.of("username", "dora", "password", "dora123", "email", "dora@example.test"), done::accept));
		UserInfo registered = registration.getData();
		ResponseContainer<UserInfo> login = await(
				done -> api.authenticate(Map.of("username", "dora", "password", "dora123"), done::accept));
		UserInfo user = login.getData();
		// Both answers describe the same account, so their ids match.
		assertEquals(registered.getId(), user.getId());
		assertNotNull(user.getAuthToken());
		// Posting this event is what leaves the token on App, which the next assertion reads back.
		EventBus.getDefault().post(new UserAuthenticatedEvent("dora", "dora123", user));
		assertEquals(user.getAuthToken(), App.getInstance().getToken());
		// a plus sign in a form value reaches the server as typed
		ResponseContainer<UserInfo> plus = await(done -> api.register(Map.of("username", "erin", "password", "erin123",
				"email", "erin+news@example.test"), done::accept));
		assertEquals("erin+news@example.test", plus.getData().getEmail());
		// the kept token signs the next request: playlists are the account's own
		ContentResponseContainer<CODESPlaylist> playlists = await(done -> api.getPlaylists(0, done::accept));
		// The newly registered account has no playlists, so zero objects shows that the request
		// ran as that account.
		assertEquals(0, playlists.getData().getObjects().size());

		// a 401 answer's error object
		DataRequestException wrong = failure(await(
				done -> api.authenticate(Map.of("username", "alice", "password", "wrong"), done::accept)));
		// The 401 body's error message becomes the exception's message.
		assertEquals("Invalid username/password.", wrong.getMessage());
		assertTrue(wrong.getCause() instanceof ServerException);

		// the radio provider's refusal comes in a 200 answer: skips beyond the limit
		DataRequestException refused = null;
		// Skips repeat until the server refuses, for at most 10 tries. The refusal arrives in a
		// 200 answer whose body carries the error, and getData() throws it.
		for (int skip = 0; skip < 10 && refused == null; skip++) {
			ContentResponseContainer<RadioTrack> track = await(
					done -> api.radioAdvance("301", "toongoggles", true, false, done::accept));
			try {
				track.getData();
			} catch (DataRequestException e) {
				refused = e;
			}
		}
		assertNotNull(refused);
		assertEquals("Too Many Requests", refused.getMessage());
		assertTrue(refused.getCause() instanceof ServerException);
	}
}
