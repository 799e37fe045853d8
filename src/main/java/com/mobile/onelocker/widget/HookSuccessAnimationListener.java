/*
 * View-animation listener for a successful hook. On start it records tracking events for the
 * pressed slidable, if one is set, and triggers the hook at the stored slot index in the layout's
 * hookContentList. On end it posts HookSuccess, runs the chained animator adapter with a null
 * animator, then posts HookMarkLayerDismiss, in that order.
 */
package com.mobile.onelocker.widget;

import android.animation.AnimatorListenerAdapter;
import android.view.animation.Animation;

import com.mobile.onelocker.event.BaseEvent;
import com.mobile.onelocker.tracker.PrivacyTracker;
import com.mobile.onelocker.util.AnimationEndListener;
import com.mobile.onelocker.util.ClockFormats;

import de.greenrobot.event.EventBus;

final class HookSuccessAnimationListener extends AnimationEndListener {
    private HookLayout hookLayout;
    private int slotIndex;
    private AnimatorListenerAdapter endListener;

    HookSuccessAnimationListener(HookLayout hookView, int slotIndex, AnimatorListenerAdapter endListener) {
        super();
        this.hookLayout = hookView;
        this.slotIndex = slotIndex;
        this.endListener = endListener;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        BaseEvent event = BaseEvent.makeEvent(BaseEvent.EventType.HookSuccess);
        EventBus.getDefault().post(event);
        // The chained adapter receives null rather than an animator, and it runs before the
        // dismiss event below is posted.
        this.endListener.onAnimationEnd(null);

        BaseEvent event1 = BaseEvent.makeEvent(BaseEvent.EventType.HookMarkLayerDismiss);
        EventBus.getDefault().post(event1);

    }

    @Override
    public final void onAnimationStart(Animation animation) {
        // With nothing pressed, the tracking calls are skipped but the hook trigger at the end
        // still runs.
        if (this.hookLayout.pressedSlidable != null) {
            PrivacyTracker.track("hook",
                    String.valueOf(ClockFormats.halfHourSlot()),
                    this.hookLayout.pressedSlidable.getPackageName());
            PrivacyTracker.track("hook", "success", "");

            // slidePosition is reported one-based: position 0 is sent as "1".
            PrivacyTracker.track("hook_position", "" + (this.hookLayout.slidePosition + 1),
                    this.hookLayout.pressedSlidable.getPackageName());
        }

        // slotIndex is fixed at construction and does not follow later changes to the layout.
        this.hookLayout.hookContentList.triggerHookAt(this.slotIndex);
    }
}
