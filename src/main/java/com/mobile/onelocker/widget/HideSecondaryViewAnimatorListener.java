/*
 * Hides the locker view's downward swipe-guide arrow when the animator it listens to ends or is
 * cancelled. It then restores the arrow's alpha to fully opaque.
 */
package com.mobile.onelocker.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class HideSecondaryViewAnimatorListener extends AnimatorListenerAdapter {

    private LockerView view;

    HideSecondaryViewAnimatorListener(LockerView view) {
        super();
        this.view = view;
    }

    /**
     * Cancel and end do the same work, so a stopped animation never leaves the downward arrow
     * half-faded and still visible.
     */
    @Override
    public final void onAnimationCancel(Animator animation) {
        view.swipeGuideDownArrow.setVisibility(View.GONE);
        // reset alpha
        view.swipeGuideDownArrow.setAlpha(1);
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        view.swipeGuideDownArrow.setVisibility(View.GONE);
        // reset alpha
        view.swipeGuideDownArrow.setAlpha(1);
    }

}
