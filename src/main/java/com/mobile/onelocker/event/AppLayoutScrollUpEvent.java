/*
 * Event payload for a released scroll, holding a vertical velocity and a flag, filled from exactly
 * two parameters.
 */
package com.mobile.onelocker.event;

public class AppLayoutScrollUpEvent extends BaseEvent {
    public float mVelocityY;

    public boolean mUseMulti;

    @Override
    public void setParameters(Object... params) {
        if (params != null && params.length == 2) {
            mVelocityY = (float) params[0];
            mUseMulti = (boolean) params[1];
        }
    }
}
