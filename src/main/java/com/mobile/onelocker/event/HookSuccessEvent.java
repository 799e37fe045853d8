/*
 * Adds no fields or methods; only its type tells it apart.
 */
package com.mobile.onelocker.event;

public class HookSuccessEvent extends BaseEvent {
}
