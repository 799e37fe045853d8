/*
 * Event payload for pressing a slidable item that has hooks: the pressed HookSource, its position,
 * a show-at-up-position flag and the icon's left and top, filled from exactly five parameters.
 */
package com.mobile.onelocker.event;

import com.mobile.onelocker.slide.HookSource;

public class PressSlidableWithHooksEvent extends BaseEvent {
    public HookSource mPressedSlidable;

    public int mSlidablePosition;

    public boolean mHookContentShowAtUpPosition;

    public int mIconLeftPosition;

    public int mIconTopPosition;

    @Override
    public boolean isEmpty() {
        if (mPressedSlidable == null || mPressedSlidable.isEmpty() || mSlidablePosition < 0) {
            return true;
        }
        return super.isEmpty();
    }

    @Override
    public void setParameters(Object... params) {
        // The order differs from PressSlidableWithoutHooksEvent: here the flag sits second, before
        // the position.
        if (params != null && params.length == 5) {
            mPressedSlidable = (HookSource) params[0];
            mHookContentShowAtUpPosition = (boolean) params[1];
            mSlidablePosition = (int) params[2];
            mIconLeftPosition = (int) params[3];
            mIconTopPosition = (int) params[4];
        }
    }
}
