package com.mobile.onelocker.widget;

import android.animation.AnimatorListenerAdapter;

import com.mobile.onelocker.util.AnimationEndListener;

import java.util.ArrayList;

/**
 * Operations SlideImageTouchListener drives on the slid icon: the press, the drag offsets, the
 * end of the gesture and the animations to start.
 */
public interface SlideController {
    ArrayList getItems();

    void setProgress(float progress);

    void onSlideDelta(float deltaX, float deltaY);

    void animateSlideBack(AnimatorListenerAdapter listener);

    void animateUnlock(AnimationEndListener listener);

    void endUserBehavior(boolean hasHookItems);

    void pressWithHooks();

    void animateHookSelect(AnimatorListenerAdapter listener);

    void onUnlockStart();

    void finishSlide();

    void hoverHookPoint();

    void pressWithoutHooks();
}
