/*
 * One callback carries the outcome of an update check as a single boolean.
 */
package com.prinorix.ui.utils.update;

/**
 * Told once whether a newer version than the running one is available.
 */
public interface UpdateManagerListener {

	void receiveUpdate(boolean isUpdateExist);
}
