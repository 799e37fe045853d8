package com.mobile.onelocker.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Finishes the slide first, then marks the callback expanded.
 */
final class ShowEndListener extends AnimatorListenerAdapter {
    private SlideImageTouchListener host;

	ShowEndListener(SlideImageTouchListener host) {
		this.host = host;
	}

	@Override
	public final void onAnimationEnd(Animator animator) {
		this.host.callback.finishSlide();
		this.host.callback.setExpanded(true);
	}
}
