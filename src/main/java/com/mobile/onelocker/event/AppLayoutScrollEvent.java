/*
 * Event payload for one scroll step: integer X and Y deltas plus a float Y position, filled from
 * exactly three parameters.
 */
package com.mobile.onelocker.event;

public class AppLayoutScrollEvent extends BaseEvent {
    public int mDeltaX;

    public int mDeltaY;

    public float mPositionY;

    @Override
    public void setParameters(Object... params) {
        if (params != null && params.length == 3) {
            mDeltaX = (int) params[0];
            mDeltaY = (int) params[1];

            mPositionY = (float) params[2];
        }
    }
}
