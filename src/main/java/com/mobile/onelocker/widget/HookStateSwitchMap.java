package com.mobile.onelocker.widget;

/**
 * Lookup from SlideAction ordinal to case number; unlisted or missing constants keep 0.
 */
final class HookStateSwitchMap {
    // Maps each SlideAction ordinal to its switch case index.
    static final int[] slideActionCases = new int[SlideAction.values().length];

    static {
        try {
            slideActionCases[SlideAction.SLIDE_TO_SELECT_HOOK_ITEMS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            slideActionCases[SlideAction.SLIDE_TO_UN_LOCK_APP.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            slideActionCases[SlideAction.RESET.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            slideActionCases[SlideAction.UNKNOWN.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
    }
}
