/*
 * Stand-in for Samsung MultiScreen's Application: the app launched on the TV on this machine. It
 * accepts a connection (unless the TV refuses), keeps the messages published to it in order, and
 * calls its connect and disconnect listeners on the main thread. The TV app here sends nothing
 * back and raises no channel errors, so message and error listeners are not kept, and a
 * connection has no timeout to wait for. Not the library's code.
 */
package com.samsung.multiscreen;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Application {

	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Service service;

	private boolean connected;
	private Client client;

	private Channel.OnConnectListener onConnectListener;
	private Channel.OnDisconnectListener onDisconnectListener;

	private final List<Message> received = new ArrayList<>();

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

	/**
	 * Not kept: the TV app sends no messages.
	 */
	public void addOnMessageListener(String event, Channel.OnMessageListener listener) {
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
	 * The TV app receives the message's data if connected. The event and target are not kept: the
	 * TV app here has one channel and one client.
	 */
	public void publish(String event, Object data, String target) {
		if (connected) {
			received.add(new Message(data));
		}
	}

	/**
	 * The messages the TV app received, oldest first.
	 */
	public List<Message> getReceivedMessages() {
		return received;
	}
}
