/*
 * Marker event without payload, inheriting the base's never-empty, parameter-ignoring behavior.
 */
package com.mobile.onelocker.event;

public class UserBehaviorStartEvent extends BaseEvent {
}
