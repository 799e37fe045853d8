/*
 * Carries no data of its own; only its type matters.
 */
package com.mobile.onelocker.event;

public class HookFailEvent extends BaseEvent {
}
