/*
 * Enumerates two touch modes, Normal and Receive_Touch_Event.
 */
package com.mobile.onelocker.widget;

public enum TouchMode {
    Normal, Receive_Touch_Event
}
