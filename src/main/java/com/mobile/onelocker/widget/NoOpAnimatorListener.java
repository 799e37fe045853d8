/*
 * Animator listener whose end handler does nothing, for animations that need no follow-up.
 */
package com.mobile.onelocker.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class NoOpAnimatorListener extends AnimatorListenerAdapter {

    @Override
    public final void onAnimationEnd(Animator animation) {
    }
}
