/*
 * Stand-in for Connect SDK's ResponseListener: the answer to a command. Not the library's code.
 */
package com.connectsdk.service.capability.listeners;

import com.connectsdk.service.command.ServiceCommandError;

public interface ResponseListener<T> {

	void onSuccess(T object);

	void onError(ServiceCommandError error);
}
