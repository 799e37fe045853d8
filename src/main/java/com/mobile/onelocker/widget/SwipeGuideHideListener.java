/*
 * Hides the swipe guide when its fade-out ends or is cancelled, reaching the guide through the end
 * listener that started the fade.
 */
package com.mobile.onelocker.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class SwipeGuideHideListener extends AnimatorListenerAdapter {

    private SwipeGuideEndListener parentListener;

    SwipeGuideHideListener(SwipeGuideEndListener listener) {
        parentListener = listener;
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
        parentListener.guideView.hideGuide();
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        parentListener.guideView.hideGuide();
    }
}
