/*
 * Event payload carrying one integer Y position on the window, set from exactly one parameter.
 */
package com.mobile.onelocker.event;

public class ShowSlideGuideEvent extends BaseEvent {
    public int mYPositionOnWindow;

    @Override
    public void setParameters(Object... params) {
        if (params != null && params.length == 1) {
            mYPositionOnWindow = (int) params[0];
        }
    }
}
