/*
 * At animation end, posts a HookFail event on the default EventBus and only then runs the wrapped
 * adapter's onAnimationEnd, passing null instead of the finished animator.
 */
package com.mobile.onelocker.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.mobile.onelocker.event.BaseEvent;

import de.greenrobot.event.EventBus;

final class HookFailAnimatorListener extends AnimatorListenerAdapter {

    private AnimatorListenerAdapter endListener;

    HookFailAnimatorListener(AnimatorListenerAdapter endListener) {
        super();
        this.endListener = endListener;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        BaseEvent event = BaseEvent.makeEvent(BaseEvent.EventType.HookFail);
        EventBus.getDefault().post(event);
        this.endListener.onAnimationEnd(null);
    }

}
