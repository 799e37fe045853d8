/*
 * Carries no data; only its type tells it apart.
 */
package com.mobile.onelocker.event;

public class CancelSwipeGuideEvent extends BaseEvent {
}
