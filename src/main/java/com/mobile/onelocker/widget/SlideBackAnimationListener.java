/*
 * Reports the end of a slide-back animation to the touch listener's slide callback, after a drag
 * is released short of unlocking.
 */
package com.mobile.onelocker.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class SlideBackAnimationListener extends AnimatorListenerAdapter {

    private SlideTouchListener touchListener;

    SlideBackAnimationListener(SlideTouchListener touchListener) {
        super();
        this.touchListener = touchListener;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        touchListener.callback.onSlideBackEnd();
    }
}
