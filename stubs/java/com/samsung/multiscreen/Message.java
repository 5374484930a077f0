/*
 * Stand-in for Samsung MultiScreen's Message: an event name and its data. Not the library's code.
 */
package com.samsung.multiscreen;

public class Message {

	private final String event;
	private final Object data;

	Message(String event, Object data) {
		this.event = event;
		this.data = data;
	}

	public String getEvent() {
		return event;
	}

	public Object getData() {
		return data;
	}

	@Override
	public String toString() {
		return event + ": " + data;
	}
}
