/*
 * When the arrow animation ends, both arrows drop their animations and the whole guide fades to
 * transparent over 500 ms; SwipeGuideHideListener then hides it.
 */
package com.mobile.onelocker.widget;

import android.view.animation.Animation;

import com.mobile.onelocker.util.AnimationEndListener;
import com.mobile.onelocker.util.ViewAnimations;

final class SwipeGuideEndListener extends AnimationEndListener {

    /**
     * Package-visible so SwipeGuideHideListener can reach the guide.
     */
    final SwipeGuideView guideView;

    SwipeGuideEndListener(SwipeGuideView view) {
        guideView = view;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        guideView.upArrow.clearAnimation();
        guideView.downArrow.clearAnimation();
        ViewAnimations.fadeToWithLayer(guideView, 0f, 500,
                new SwipeGuideHideListener(this));

    }

}
