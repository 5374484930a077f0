package com.prinorix.event;

/**
 * Class posted when the list of recently viewed items changed
 */

public class RecentsUpdatedEvent {
}
