/*
 * Event payload for pressing a slidable item without hooks: the pressed HookSource, its position
 * and the icon's left and top, filled from exactly four parameters.
 */
package com.mobile.onelocker.event;

import com.mobile.onelocker.slide.HookSource;

public class PressSlidableWithoutHooksEvent extends BaseEvent {
    public HookSource mPressedSlidable;

    public int mSlidablePosition;

    public int mIconLeftPosition;

    public int mIconTopPosition;

    @Override
    public boolean isEmpty() {
        // A null or empty source, or a negative position such as -1, makes the event empty;
        // otherwise the base answer, false, applies.
        if (mPressedSlidable == null || mPressedSlidable.isEmpty() || mSlidablePosition < 0) {
            return true;
        }
        return super.isEmpty();
    }

    @Override
    public void setParameters(Object... params) {
        if (params != null && params.length == 4) {
            mPressedSlidable = (HookSource) params[0];
            mSlidablePosition = (int) params[1];
            mIconLeftPosition = (int) params[2];
            mIconTopPosition = (int) params[3];
        }
    }
}
