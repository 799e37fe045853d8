package com.mobile.onelocker.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Ends the host callback's gesture, with hook items, once the animator ends.
 */
final class ExpandEndListener extends AnimatorListenerAdapter {
	private SlideImageTouchListener host;

	ExpandEndListener(SlideImageTouchListener host) {
		this.host = host;
	}

	@Override
	public final void onAnimationEnd(Animator animator) {
		this.host.callback.endUserBehavior(true);
	}
}
