/*
 * Stand-in for Samsung MultiScreen's Application: the app launched on the TV on this machine. It
 * accepts a connection (unless the TV refuses), keeps the messages published to it in order, and
 * calls its connect, disconnect and message listeners on the main thread. The TV app takes the
 * commands on its own thread as a plain player: it keeps the video or the station's track it was
 * sent, playing or paused, its position moving with the clock; it gets their details from the
 * content server at the host the phone app's settings name, with the token the phone sent; and it
 * answers "state://retrieve" with that state on the "command" event. It decodes nothing, plays no
 * ads and raises no channel errors, so error listeners are not kept, and a connection has no
 * timeout to wait for. Not the library's code.
 */
package com.samsung.multiscreen;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.prinorix.app.App;
import com.prinorix.manager.configuration.Network;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Application {

	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Service service;

	private boolean connected;
	private Client client;

	private Channel.OnConnectListener onConnectListener;
	private Channel.OnDisconnectListener onDisconnectListener;

	private final Map<String, Channel.OnMessageListener> messageListeners = new HashMap<>();

	private final List<Message> received = new ArrayList<>();

	/** The TV app's own thread: it takes the commands in order. What follows is its state. */
	private final ExecutorService tvApp = Executors.newSingleThreadExecutor(runnable -> {
		Thread thread = new Thread(runnable, "tv-app");
		thread.setDaemon(true);
		return thread;
	});
	private String token;
	/** The video or track on, with its station when it is a track. */
	private JSONObject playing;
	private String station;
	private boolean paused;
	private boolean liked;
	/** The position in ms at the clock's time "since". */
	private long position;
	private long since;

	Application(Service service) {
		this.service = service;
	}

	public void setConnectionTimeout(int connectionTimeout) {
	}

	public void setOnConnectListener(Channel.OnConnectListener listener) {
		onConnectListener = listener;
	}

	public void setOnDisconnectListener(Channel.OnDisconnectListener listener) {
		onDisconnectListener = listener;
	}

	/**
	 * Not kept: the TV here raises no channel errors.
	 */
	public void setOnErrorListener(Channel.OnErrorListener listener) {
	}

	public void addOnMessageListener(String event, Channel.OnMessageListener listener) {
		messageListeners.put(event, listener);
	}

	/**
	 * Unlike the library, which reaches the TV over the network, this answers on the main thread
	 * without waiting; the attributes and timeout are not used, and a refused connect leaves the
	 * app disconnected.
	 */
	public void connect(Map<String, String> attributes, int timeout, Result<Client> result) {
		handler.post(() -> {
			if (service.refusesConnections()) {
				if (result != null) {
					result.onError(new Error(service.getName() + " refused the connection"));
				}
				return;
			}
			connected = true;
			client = new Client();
			if (onConnectListener != null) {
				onConnectListener.onConnect(client);
			}
			if (result != null) {
				result.onSuccess(client);
			}
		});
	}

	public void disconnect() {
		disconnect(true, null);
	}

	/**
	 * stopOnDisconnect is ignored: the TV app keeps what is on and its thread runs on, where the
	 * library, given true, also stops the app on the TV.
	 */
	public void disconnect(boolean stopOnDisconnect, Result<Client> result) {
		if (!connected) {
			handler.post(() -> {
				if (result != null) {
					result.onError(new Error("Not connected"));
				}
			});
			return;
		}
		connected = false;
		Client leaving = client;
		handler.post(() -> {
			if (onDisconnectListener != null) {
				onDisconnectListener.onDisconnect(leaving);
			}
			if (result != null) {
				result.onSuccess(leaving);
			}
		});
	}

	public boolean isConnected() {
		return connected;
	}

	/**
	 * The TV app receives the message's data if connected. The event and target are not kept: the
	 * TV app here has one channel and one client.
	 */
	public void publish(String event, Object data, String target) {
		if (connected) {
			received.add(new Message(data));
			// Handled in this process instead of sent over the network: the single thread runs the
			// commands one at a time, in publish order.
			tvApp.execute(() -> take(data.toString()));
		}
	}

	private void take(String command) {
		try {
			if (command.startsWith("token://")) {
				token = command.startsWith("token://anonymous/") ? null : command.substring(8, command.lastIndexOf('/'));
			} else if (command.startsWith("video://")) {
				play(first("search", "id=" + command.substring(8)), null);
			} else if (command.startsWith("station://")) {
				play(first("radio_play", "station_id=" + command.substring(10)), command.substring(10));
			} else if (playing != null && (command.equals("state://next") || command.equals("state://previous"))) {
				JSONObject found = station != null ? first("radio_advance", "skip=1&station_id=" + station)
					: first(command.equals("state://next") ? "video_next" : "video_previous", "id=" + playing.getString("id"));
				if (found != null) {
					play(found, station);
				}
			} else if (command.equals("state://playpause")) {
				// Stores the running position before flipping the flag: after seek(5000) and 3000
				// ms playing, pausing freezes it at 8000.
				seek(position());
				paused = !paused;
			} else if (command.startsWith("state://seek/")) {
				seek(Long.parseLong(command.substring(13)) * 1000);
			} else if (command.equals("state://rewind")) {
				seek(0);
			} else if (command.equals("state://like") && station != null && playing != null) {
				request("radio_like", "track_id=" + playing.getString("track_id"));
				liked = true;
			} else if (command.equals("state://close")) {
				play(null, null);
			} else if (command.equals("state://retrieve")) {
				String reply = new JSONObject().put("result", "success").put("state", state()).toString();
				handler.post(() -> {
					Channel.OnMessageListener listener = messageListeners.get("command");
					if (connected && listener != null) {
						listener.onMessage(new Message(reply));
					}
				});
			}
		} catch (IOException | JSONException e) {
			// The content server refused or did not answer: nothing is on.
			play(null, null);
		}
	}

	private void play(JSONObject item, String station) {
		playing = item;
		this.station = item == null ? null : station;
		paused = false;
		liked = false;
		seek(0);
	}

	private void seek(long ms) {
		position = ms;
		since = SystemClock.uptimeMillis();
	}

	private long position() {
		return paused ? position : position + SystemClock.uptimeMillis() - since;
	}

	/** What is on: the fields the phone app reads, its progress in seconds up to the end. */
	private JSONObject state() throws JSONException {
		JSONObject state = new JSONObject();
		if (playing == null) {
			return state;
		}
		long duration = playing.optLong("duration");
		// With duration 200 and position() at 205000 ms, progress is capped at 200 and is_playing
		// turns false, though paused is still false.
		long progress = Math.min(duration, position() / 1000);
		JSONObject on = new JSONObject().put("state", "active")
			.put("thumbnail_url", playing.optString("widescreen_thumbnail_url", playing.optString("thumbnail_url")))
			.put("duration", duration).put("progress", progress).put("is_playing", !paused && progress < duration);
		if (station == null) {
			return state.put("video", on.put("name", playing.optString("name"))
				.put("parent_name", playing.optString("parent_name")));
		}
		return state.put("radio", on.put("track_name", playing.optString("name"))
			.put("artist_name", playing.optString("artist")).put("album_name", playing.optString("album"))
			.put("is_liked", liked));
	}

	/** The first object of the content server's answer, or null if there is none. */
	private JSONObject first(String request, String query) throws IOException, JSONException {
		JSONArray objects = request(request, query).optJSONArray("objects");
		return objects == null || objects.length() == 0 ? null : objects.getJSONObject(0);
	}

	/** A request to the content server at the host the phone app's settings name, as this device. */
	private JSONObject request(String request, String query) throws IOException, JSONException {
		Network network = App.graph().configurationManager().getConfig().getNetwork();
		URL url = new URL(network.getProtocol() + network.getHost() + "/api/" + request + "?" + query
			+ "&device_id=" + service.getId() + (token == null ? "" : "&auth_token=" + token));
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try (InputStream in = connection.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * The messages the TV app received, oldest first.
	 */
	public List<Message> getReceivedMessages() {
		return received;
	}
}
