/*
 * Stand-in for Connect SDK's CapabilityMethods: holds the priority level type that a capability
 * reports. No level is used here. Not the library's code.
 */
package com.connectsdk.service.capability;

public interface CapabilityMethods {

	enum CapabilityPriorityLevel {
	}
}
