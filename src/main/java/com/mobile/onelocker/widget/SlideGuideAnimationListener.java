/*
 * Calls hideGuide on the given slide guide view when the view animation it is attached to ends.
 */
package com.mobile.onelocker.widget;

import android.view.animation.Animation;

import com.mobile.onelocker.util.AnimationEndListener;

final class SlideGuideAnimationListener extends AnimationEndListener {

    private SlideGuideView guideView;

    SlideGuideAnimationListener(SlideGuideView guideView) {
        super();
        this.guideView = guideView;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        guideView.hideGuide();
    }
}
