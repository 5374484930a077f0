package com.prinorix.event.tv;

/**
 * Class posted when the TV toolbar has to be drawn again, e.g. after the radio state changed
 */

public class UpdateToolBarEvent {
}
