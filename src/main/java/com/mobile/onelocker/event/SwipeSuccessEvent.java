/*
 * Carries no data of its own; its class alone distinguishes it.
 */
package com.mobile.onelocker.event;

public class SwipeSuccessEvent extends BaseEvent {
}
