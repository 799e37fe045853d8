/*
 * Image view that turns slide gesture callbacks into event bus posts and records the outcome of an
 * unlock attempt. A SlideTouchListener on this view calls back into it. Moves, hook hover, hook
 * release, success and failure are each posted as a BaseEvent, and slidePosition is attached to
 * success and failure. bindSlideItem must be given a non-null item before onUnlockStart or
 * onSlideBackEnd do anything.
 */
package com.mobile.onelocker.widget;

import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.mobile.onelocker.event.BaseEvent;
import com.mobile.onelocker.event.BaseEvent.EventType;
import com.mobile.onelocker.slide.HookSource;
import com.mobile.onelocker.tracker.PrivacyTracker;
import com.mobile.onelocker.util.AnimationEndListener;
import com.mobile.onelocker.util.ClockFormats;

import de.greenrobot.event.EventBus;

public class LargeSlideImageView extends ImageView implements SlideCallback {

    private HookSource slideItem;
    private int slidePosition;

    public LargeSlideImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The same instance serves as both the touched view and the callback that receives slide
        // results.
        SlideTouchListener listener = new SlideTouchListener(this, this);
        setOnTouchListener(listener);
        disableFocus();
    }

    public final void enableFocus() {
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    @Override
    public final void onSlideDelta(float deltaX, float deltaY) {
        BaseEvent event = BaseEvent.makeEvent(BaseEvent.EventType.UpdateHookPosition);
        event.setParameters(deltaX, deltaY);
        EventBus.getDefault().post(event);
    }

    @Override
    public final void animateSlideBack(AnimatorListenerAdapter listener) {
        BaseEvent event = BaseEvent.makeEvent(BaseEvent.EventType.SlideFail);
        event.setParameters(listener, slidePosition);
        EventBus.getDefault().post(event);
    }

    /**
     * A null item is ignored, so the previous item and position stay bound.
     */
    public final void bindSlideItem(HookSource item, int position) {
        if (item != null) {
            slideItem = item;
            slidePosition = position;
        }
    }

    @Override
    public final void animateUnlock(AnimationEndListener listener) {
        BaseEvent event = BaseEvent.makeEvent(BaseEvent.EventType.SlideSuccess);
        event.setParameters(listener, slidePosition);
        EventBus.getDefault().post(event);
    }

    public final void disableFocus() {
        setFocusable(false);
        setFocusableInTouchMode(false);
    }

    @Override
    public final void animateHookSelect(AnimatorListenerAdapter listener) {
        BaseEvent event = BaseEvent.makeEvent(BaseEvent.EventType.HookPointUp);
        event.setParameters(listener);
        EventBus.getDefault().post(event);
    }

    @Override
    public final void onUnlockStart() {
        // Tracks the half-hour slot and the 1-based position for the bound package, then launches
        // the item at that position.
        if (slideItem != null) {
            PrivacyTracker.track("slide",
                ClockFormats.halfHourSlot() + "", slideItem.getPackageName());
            PrivacyTracker.track("slide_position",
                (slidePosition + 1) + "", slideItem.getPackageName());
            PrivacyTracker.track("slide", "success", "");
            slideItem.launch(slidePosition);
        }
    }

    @Override
    public final void onSlideBackEnd() {
        // Records the same slot and position as a successful unlock but with a fail result, and
        // launches nothing.
        if (slideItem != null) {
            PrivacyTracker.track("slide",
                ClockFormats.halfHourSlot() + "", slideItem.getPackageName());
            PrivacyTracker.track("slide_position",
                (slidePosition + 1) + "", slideItem.getPackageName());
            PrivacyTracker.track("slide", "fail", "");
        }
    }

    @Override
    public final void onSlideUpdate() {
        BaseEvent event = BaseEvent.makeEvent(BaseEvent.EventType.HookPointHover);
        EventBus.getDefault().post(event);
    }

}
