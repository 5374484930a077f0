/*
 * Stand-in for Samsung MultiScreen's Channel: the listener types of a channel to the TV app.
 * Not the library's code.
 */
package com.samsung.multiscreen;

/**
 * Only listener types here; the library's Channel also connects and publishes.
 */
public class Channel {

	public interface OnConnectListener {
		void onConnect(Client client);
	}

	public interface OnDisconnectListener {
		void onDisconnect(Client client);
	}

	public interface OnErrorListener {
		void onError(Error error);
	}

	public interface OnMessageListener {
		void onMessage(Message message);
	}
}
