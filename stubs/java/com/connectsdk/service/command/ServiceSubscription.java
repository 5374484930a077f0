/*
 * Stand-in for Connect SDK's ServiceSubscription: a listener registered for updates. Not the
 * library's code.
 */
package com.connectsdk.service.command;

public interface ServiceSubscription<T> {

	void removeListener(T listener);
}
