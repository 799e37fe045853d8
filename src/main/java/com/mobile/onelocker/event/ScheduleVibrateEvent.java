/*
 * Carries no data; its class alone distinguishes it from others.
 */
package com.mobile.onelocker.event;

public class ScheduleVibrateEvent extends BaseEvent {
}
