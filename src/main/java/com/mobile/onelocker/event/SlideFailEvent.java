/*
 * Event payload for a failed slide: an animator listener and the slidable's position, filled from
 * two parameters. Only a missing listener makes it empty; the position is not checked.
 */
package com.mobile.onelocker.event;

import android.animation.AnimatorListenerAdapter;

public class SlideFailEvent extends BaseEvent {
    public AnimatorListenerAdapter mAnimatorListenerAdapter;

    public int mSlidablePosition;

    @Override
    public boolean isEmpty() {
        return mAnimatorListenerAdapter == null;
    }

    @Override
    public void setParameters(Object... params) {
        if (params != null && params.length == 2) {
            mAnimatorListenerAdapter = (AnimatorListenerAdapter) params[0];
            mSlidablePosition = (int) params[1];
        }
    }
}
