package com.mobile.onelocker.widget;

import android.animation.AnimatorListenerAdapter;

import com.mobile.onelocker.util.AnimationEndListener;

import java.util.ArrayList;

/**
 * Operations the slide touch listeners drive on the sliding widget: progress, range, expansion
 * state and animation hooks.
 */
public abstract interface SlideController {
    abstract ArrayList getItems();

    abstract void setProgress(float progress);

    abstract void setRange(float start, float end);

    abstract void addAnimatorListener(AnimatorListenerAdapter listener);

    abstract void setAnimationListener(AnimationEndListener listener);

    abstract void setExpanded(boolean expanded);

    abstract void reset();

    abstract void removeAnimatorListener(AnimatorListenerAdapter listener);

    abstract void prepareAnimation();

    abstract void finishSlide();

    abstract void hide();

    abstract void show();
}
