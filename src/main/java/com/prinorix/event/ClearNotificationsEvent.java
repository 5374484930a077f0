package com.prinorix.event;

/**
 * Class posted when the notifications have been seen, so badges and lists showing them are cleared
 */

public class ClearNotificationsEvent {
}
