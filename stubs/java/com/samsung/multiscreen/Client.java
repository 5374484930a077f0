/*
 * Stand-in for Samsung MultiScreen's Client: the phone as connected to the TV app. It carries no
 * data here. Not the library's code.
 */
package com.samsung.multiscreen;

public class Client {

	Client() {
	}
}
