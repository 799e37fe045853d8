package com.mobile.onelocker.util;

import android.view.animation.Animation;

/**
 * An Animation.AnimationListener whose methods do nothing, so subclasses override only the ones
 * they need.
 */
public abstract class AnimationEndListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
