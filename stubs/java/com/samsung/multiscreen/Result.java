/*
 * Stand-in for Samsung MultiScreen's Result: the answer to a request. Not the library's code.
 */
package com.samsung.multiscreen;

public interface Result<T> {

	void onSuccess(T result);

	void onError(Error error);
}
