/*
 * Listens to the unlock view animation of a slide gesture. At its start it tells the slide
 * callback that unlocking began, and at its end it posts a HookMarkLayerDismiss event on the
 * default EventBus.
 */
package com.mobile.onelocker.widget;

import android.view.animation.Animation;

import com.mobile.onelocker.event.BaseEvent;
import com.mobile.onelocker.util.AnimationEndListener;

import de.greenrobot.event.EventBus;

final class HookDismissAnimationListener extends AnimationEndListener {

    private SlideTouchListener touchListener;

    HookDismissAnimationListener(SlideTouchListener touchListener) {
        super();
        this.touchListener = touchListener;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // Posted without parameters, unlike the tap dismissal in SlideTouchListener, which sets
        // true.
        BaseEvent event = BaseEvent.makeEvent(BaseEvent.EventType.HookMarkLayerDismiss);
        EventBus.getDefault().post(event);
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        // Reads the package-private callback field of the touch listener that created this
        // listener.
        touchListener.callback.onUnlockStart();
    }
}
