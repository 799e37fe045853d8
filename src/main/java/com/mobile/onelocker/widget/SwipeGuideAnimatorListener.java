/*
 * Listener for the swipe guide's intro animation: when it ends, both arrows start their own
 * animations from the guide view; when it is cancelled, the guide is hidden instead.
 */
package com.mobile.onelocker.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class SwipeGuideAnimatorListener extends AnimatorListenerAdapter {

    private SwipeGuideView guideView;

    SwipeGuideAnimatorListener(SwipeGuideView view) {
        guideView = view;
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
        guideView.hideGuide();
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        guideView.upArrow.startAnimation(guideView.upAnimation);
        guideView.downArrow.startAnimation(guideView.downAnimation);
    }

}
