/*
 * When the animator ends, scales out the hook layout's slideIcon through ViewAnimations and hands
 * on the AnimationEndListener given at construction.
 */
package com.mobile.onelocker.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.mobile.onelocker.util.AnimationEndListener;
import com.mobile.onelocker.util.ViewAnimations;

final class HookEndListener extends AnimatorListenerAdapter {
    private HookLayout hookLayout;
    private AnimationEndListener endListener;

    HookEndListener(HookLayout hookView, AnimationEndListener endListener) {
        super();
        this.hookLayout = hookView;
        this.endListener = endListener;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // slideIcon is read from the layout when the animation ends, not when this listener is
        // built.
        ViewAnimations.scaleOut(this.hookLayout.slideIcon, this.endListener);
    }
}
