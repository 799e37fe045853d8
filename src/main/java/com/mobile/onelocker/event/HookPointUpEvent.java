/*
 * Event payload holding a release point and an animator listener. The listener comes from
 * setParameters and alone decides isEmpty; the point comes separately from setPoint and is not
 * checked.
 */
package com.mobile.onelocker.event;

import android.animation.AnimatorListenerAdapter;
import android.graphics.Point;

public class HookPointUpEvent extends BaseEvent {
    public Point mPoint;

    public AnimatorListenerAdapter mAnimatorListenerAdapter;

    @Override
    public boolean isEmpty() {
        return (mAnimatorListenerAdapter == null);
    }

    @Override
    public void setParameters(Object... params) {
        if (params != null && params.length == 1) {
            mAnimatorListenerAdapter = (AnimatorListenerAdapter) params[0];
        }
    }

    public void setPoint(Point downPoint) {
        mPoint = downPoint;
    }
}
