/*
 * Event payload for a successful slide, holding an AnimationEndListener and the slidable's
 * position from two parameters; it counts as empty only while the listener is null.
 */
package com.mobile.onelocker.event;

import com.mobile.onelocker.util.AnimationEndListener;

public class SlideSuccessEvent extends BaseEvent {
    public AnimationEndListener mAnimatorListenerAdapter;

    public int mSlidablePosition;

    @Override
    public boolean isEmpty() {
        return mAnimatorListenerAdapter == null;
    }

    @Override
    public void setParameters(Object... params) {
        if (params != null && params.length == 2) {
            mAnimatorListenerAdapter = (AnimationEndListener) params[0];
            mSlidablePosition = (int) params[1];
        }
    }
}
