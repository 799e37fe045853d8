/*
 * Event payload that closes a user behavior: the behavior type and whether hook items exist. It
 * starts as Unknown and false, then takes both from two parameters.
 */
package com.mobile.onelocker.event;

public class UserBehaviorEndEvent extends BaseEvent {
    public UserBehaviorType mCurrentUserBehaviorType;

    public boolean mHasHookItems;

    public UserBehaviorEndEvent() {
        mCurrentUserBehaviorType = UserBehaviorType.Unknown;
        mHasHookItems = false;
    }

    @Override
    public boolean isEmpty() {
        // Stays empty until setParameters supplies a type other than Unknown.
        return (mCurrentUserBehaviorType == UserBehaviorType.Unknown);
    }

    @Override
    public void setParameters(Object... params) {
        if (params != null && params.length == 2) {
            mCurrentUserBehaviorType = (UserBehaviorType) params[0];
            mHasHookItems = (boolean) params[1];
        }
    }

    public enum UserBehaviorType {
        Unknown,
        SlideOrHook,
        Unlock
    }
}
