package com.prinorix.event.tv;

/**
 * Class posted when a row has loaded its data, so the TV rows layout can update its selection
 */

public class RowsDataUpdatedEvent {
}
