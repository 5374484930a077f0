/*
 * Stand-in for Samsung MultiScreen's Message: the data sent with an event. Not the library's code.
 */
package com.samsung.multiscreen;

public class Message {

	private final Object data;

	Message(Object data) {
		this.data = data;
	}

	public Object getData() {
		return data;
	}
}
