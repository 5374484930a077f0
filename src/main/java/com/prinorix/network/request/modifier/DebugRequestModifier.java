package com.prinorix.network.request.modifier;

import com.prinorix.network.request.RequestModifier;
import com.prinorix.network.request.RequestParameters;
import com.prinorix.network.request.RequestPrototype;

/**
 * Asks the server for debug data ("debug=1") on one request.
 */
public class DebugRequestModifier implements RequestModifier {
	private final String requestName;

	public DebugRequestModifier(String requestName) {
		this.requestName = requestName;
	}

	@Override
	public boolean shouldBeApplied(String requestName) {
		return this.requestName.equals(requestName);
	}

	@Override
	public void modifyRequest(RequestPrototype prototype) {
		prototype.putParameter(RequestParameters.DEBUG, RequestParameters.Values.INT_TRUE);
	}
}
