package com.prinorix.network.request.modifier;

import com.prinorix.network.request.RequestModifier;

/**
 * The modifiers every API client starts with.
 */
public class RequestModifierFactory {

	private RequestModifierFactory() {
	}

	/**
	 * None in this build: the only modifier, DebugRequestModifier, is registered by the code that
	 * wants debug data, when it wants it.
	 */
	public static RequestModifier[] createKnownRequestModifiers() {
		return new RequestModifier[0];
	}
}
