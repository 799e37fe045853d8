/*
 * Event payload with a single float X translation, taken from one Float parameter.
 */
package com.mobile.onelocker.event;

public class UpdateSlidePositionEvent extends BaseEvent {
    public float mTranslateX;

    @Override
    public void setParameters(Object... params) {
        if (params != null && params.length == 1) {
            mTranslateX = (float) params[0];
        }
    }
}
