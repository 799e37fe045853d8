/*
 * Plain enum of three view modes, carrying no fields or behaviour.
 */
package com.mobile.onelocker.widget;

public enum ViewMode {
    UNKNOWN,
    NO_ALPHA,
    HOOK_MODE
}
