/*
 * Lookup from SwipeState ordinal to a case number: RESET 1, UP 2, DOWN 3, while UNKNOWN, or any
 * constant missing at run time, keeps the default 0.
 */
package com.mobile.onelocker.widget;

final class SwipeStateSwitchMap {
    // Maps each SwipeState ordinal to its switch case index.
    static final int[] swipeStateCases = new int[SwipeState.values().length];

    static {
        try {
            swipeStateCases[SwipeState.RESET.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            swipeStateCases[SwipeState.UP.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            swipeStateCases[SwipeState.DOWN.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
