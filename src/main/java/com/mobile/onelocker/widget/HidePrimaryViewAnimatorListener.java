/*
 * Hides the locker view's upward swipe-guide arrow when the animator it listens to ends or is
 * cancelled. It then restores the arrow's alpha to fully opaque.
 */
package com.mobile.onelocker.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class HidePrimaryViewAnimatorListener extends AnimatorListenerAdapter {

    private LockerView view;

    HidePrimaryViewAnimatorListener(LockerView view) {
        super();
        this.view = view;
    }

    /**
     * Cancel and end do the same work, so a stopped animation never leaves the arrow half-faded
     * and still visible.
     */
    @Override
    public final void onAnimationCancel(Animator animation) {
        view.swipeGuideUpArrow.setVisibility(View.GONE);
        // reset alpha
        view.swipeGuideUpArrow.setAlpha(1);
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        view.swipeGuideUpArrow.setVisibility(View.GONE);
        // reset alpha
        view.swipeGuideUpArrow.setAlpha(1);
    }
}
