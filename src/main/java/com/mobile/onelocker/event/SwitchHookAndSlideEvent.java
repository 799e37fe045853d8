/*
 * Event payload with float X and Y translations, filled from two Float parameters; any other count
 * leaves both at zero.
 */
package com.mobile.onelocker.event;

public class SwitchHookAndSlideEvent extends BaseEvent {
    public float mTranslateX;

    public float mTranslateY;

    @Override
    public void setParameters(Object... params) {
        if (params != null && params.length == 2) {
            mTranslateX = (float) params[0];
            mTranslateY = (float) params[1];
        }
    }
}
