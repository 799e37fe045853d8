/*
 * Swipe states whose toString returns a lowercase label, not the constant name.
 */
package com.mobile.onelocker.widget;

public enum SwipeState {
    UNKNOWN("unknown"), RESET("reset"), UP("up"), DOWN("down");

    private String label;

    SwipeState(String label) {
        this.label = label;
    }

    @Override
    public final String toString() {
        return label;
    }
}
