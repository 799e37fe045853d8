/*
 * Adds no fields or methods; its class alone distinguishes it.
 */
package com.mobile.onelocker.event;

public class BounceAnimateIconEvent extends BaseEvent {
}
