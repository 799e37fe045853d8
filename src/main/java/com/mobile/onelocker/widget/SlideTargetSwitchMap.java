/*
 * Maps SlideTarget ordinals to case numbers 1 to 3 and leaves RESET at 0; if a constant is
 * missing, its guarded entry stays 0.
 */
package com.mobile.onelocker.widget;

final class SlideTargetSwitchMap {
	static final int[] switchMap = new int[SlideTarget.values().length];

	static {
		try {
			switchMap[SlideTarget.SLIDE_TO_UN_LOCK_APP.ordinal()] = 1;
		} catch (NoSuchFieldError ex) {
		}

		try {
			switchMap[SlideTarget.SLIDE_TO_SELECT_HOOK_ITEMS.ordinal()] = 2;
		} catch (NoSuchFieldError ex) {
		}

		try {
			switchMap[SlideTarget.UNKNOWN.ordinal()] = 3;
		} catch (NoSuchFieldError ex) {
		}
	}
}
