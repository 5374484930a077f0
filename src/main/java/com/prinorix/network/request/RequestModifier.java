/*
 * Hook for adjusting outgoing requests.
 */
package com.prinorix.network.request;

/**
 * Changes the prototypes of the requests it applies to, just before they are sent.
 */
public interface RequestModifier {
	/**
	 * @param requestName id of the request about to be sent
	 */
	boolean shouldBeApplied(String requestName);

	/**
	 * Called only when shouldBeApplied returned true for that request.
	 */
	void modifyRequest(RequestPrototype prototype);
}
