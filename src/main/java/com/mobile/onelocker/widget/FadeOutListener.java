/*
 * Animator callbacks for a fade on a TimeSlotPane: when the animation starts, a StartSwipeGuide
 * event is posted on the default EventBus, and when it is cancelled the pane is left fully
 * transparent.
 */
package com.mobile.onelocker.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.mobile.onelocker.event.BaseEvent;
import com.mobile.onelocker.event.BaseEvent.EventType;

import de.greenrobot.event.EventBus;

final class FadeOutListener extends AnimatorListenerAdapter {

    private TimeSlotPane slotPane;

    FadeOutListener(TimeSlotPane slotPane) {
        this.slotPane = slotPane;
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        // A cancelled fade jumps straight to alpha 0, so the pane ends invisible rather than
        // partly faded.
        slotPane.setAlpha(0f);
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        BaseEvent event = BaseEvent.makeEvent(EventType.StartSwipeGuide);
        EventBus.getDefault().post(event);
    }

}
