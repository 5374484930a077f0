/*
 * Stand-in for Samsung MultiScreen's Error: what went wrong, as a message. Not the library's code.
 */
package com.samsung.multiscreen;

public class Error {

	private final String message;

	Error(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return "Error: " + message;
	}
}
