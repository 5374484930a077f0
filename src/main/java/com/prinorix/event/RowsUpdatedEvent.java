package com.prinorix.event;

/**
 * Class posted when the rows' data should be loaded again
 */

public class RowsUpdatedEvent {
}
