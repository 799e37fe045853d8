/*
 * Adds nothing to BaseEvent; its class alone distinguishes it.
 */
package com.mobile.onelocker.event;

public class CancelVibrateEvent extends BaseEvent {
}
