/*
 * Lists the four targets a slide can resolve to.
 */
package com.mobile.onelocker.widget;

public enum SlideTarget {
	RESET,
	UNKNOWN,
	SLIDE_TO_UN_LOCK_APP,
	SLIDE_TO_SELECT_HOOK_ITEMS
}
