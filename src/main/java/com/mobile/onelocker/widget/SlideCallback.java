/*
 * Operations the slide touch listener calls while a gesture runs: drag deltas, updates, and three
 * release animations, each given a listener.
 */
package com.mobile.onelocker.widget;

import android.animation.AnimatorListenerAdapter;

import com.mobile.onelocker.util.AnimationEndListener;

public interface SlideCallback {

    void onSlideUpdate();

    void onSlideDelta(float deltaX, float deltaY);

    void onSlideBackEnd();

    void onUnlockStart();

    void animateSlideBack(AnimatorListenerAdapter listener);

    void animateUnlock(AnimationEndListener listener);

    void animateHookSelect(AnimatorListenerAdapter listener);
}
