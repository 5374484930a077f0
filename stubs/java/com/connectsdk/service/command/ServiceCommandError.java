/*
 * Stand-in for Connect SDK's ServiceCommandError: why a command failed. Not the library's code.
 */
package com.connectsdk.service.command;

public class ServiceCommandError extends Exception {

	public ServiceCommandError(String message) {
		super(message);
	}
}
