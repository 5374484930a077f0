package com.prinorix.event;

/**
 * Class posted when every section has to be built again, e.g. after the user signed in or out
 */

public class ResetRowsEvent {
}
