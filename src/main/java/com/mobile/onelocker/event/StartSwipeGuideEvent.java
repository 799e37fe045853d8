/*
 * Adds nothing to BaseEvent; only its type tells it apart.
 */
package com.mobile.onelocker.event;

public class StartSwipeGuideEvent extends BaseEvent {
}
