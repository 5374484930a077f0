/*
 * Stand-in for Samsung MultiScreen's Application: the app launched on the TV on this machine. It
 * accepts a connection (unless the TV refuses), keeps the messages published to it in order, and
 * calls its listeners on the main thread. receive() and close() act for the TV app, for tests.
 * Not the library's code.
 */
package com.samsung.multiscreen;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Application {

	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Service service;
	private final String appId;
	private final String channelId;

	private int connectionTimeout;
	private boolean connected;
	private Client client;

	private Channel.OnConnectListener onConnectListener;
	private Channel.OnDisconnectListener onDisconnectListener;
	private Channel.OnErrorListener onErrorListener;
	private final Map<String, List<Channel.OnMessageListener>> messageListeners = new HashMap<>();

	private final List<Message> received = new ArrayList<>();

	Application(Service service, String appId, String channelId) {
		this.service = service;
		this.appId = appId;
		this.channelId = channelId;
	}

	public String getAppId() {
		return appId;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setConnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}

	public void setOnConnectListener(Channel.OnConnectListener listener) {
		onConnectListener = listener;
	}

	public void setOnDisconnectListener(Channel.OnDisconnectListener listener) {
		onDisconnectListener = listener;
	}

	/**
	 * Kept for channel errors; the TV here raises none.
	 */
	public void setOnErrorListener(Channel.OnErrorListener listener) {
		onErrorListener = listener;
	}

	public void addOnMessageListener(String event, Channel.OnMessageListener listener) {
		List<Channel.OnMessageListener> listeners = messageListeners.get(event);
		if (listeners == null) {
			listeners = new ArrayList<>();
			messageListeners.put(event, listeners);
		}
		listeners.add(listener);
	}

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
	 * The TV app receives the message if connected. The target is not used: there is one client.
	 */
	public void publish(String event, Object data, String target) {
		if (connected) {
			received.add(new Message(event, data));
		}
	}

	/**
	 * The messages the TV app received, oldest first.
	 */
	public List<Message> getReceivedMessages() {
		return received;
	}

	/**
	 * The TV app sends a message to the connected phone: the listeners for the event get it.
	 */
	public void receive(String event, Object data) {
		if (!connected) {
			return;
		}
		Message message = new Message(event, data);
		handler.post(() -> {
			List<Channel.OnMessageListener> listeners = messageListeners.get(event);
			if (listeners != null) {
				for (Channel.OnMessageListener listener : new ArrayList<>(listeners)) {
					listener.onMessage(message);
				}
			}
		});
	}

	/**
	 * The TV app closes: the phone is disconnected.
	 */
	public void close() {
		disconnect(true, null);
	}
}
