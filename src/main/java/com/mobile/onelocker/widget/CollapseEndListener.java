package com.mobile.onelocker.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Finishes the slide, then ends the callback's gesture without hook items.
 */
final class CollapseEndListener extends AnimatorListenerAdapter {
	private SlideImageTouchListener host;

	CollapseEndListener(SlideImageTouchListener host) {
		this.host = host;
	}

	@Override
	public final void onAnimationEnd(Animator animator) {
		this.host.callback.finishSlide();
		this.host.callback.endUserBehavior(false);
	}
}
