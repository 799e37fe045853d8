package com.mobile.onelocker.widget;

/**
 * Lookup from SlideTarget ordinal to case number; unlisted or missing constants keep 0.
 */
final class HookStateSwitchMap {
    // Maps each SlideTarget ordinal to its switch case index.
    static final int[] slideActionCases = new int[SlideTarget.values().length];

    static {
        try {
            slideActionCases[SlideTarget.SLIDE_TO_SELECT_HOOK_ITEMS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            slideActionCases[SlideTarget.SLIDE_TO_UN_LOCK_APP.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            slideActionCases[SlideTarget.RESET.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            slideActionCases[SlideTarget.UNKNOWN.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
    }
}
