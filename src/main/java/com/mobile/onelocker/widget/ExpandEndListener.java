package com.mobile.onelocker.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Marks the host callback expanded once the animator ends.
 */
final class ExpandEndListener extends AnimatorListenerAdapter {
	private SlideTouchListener2 host;

	ExpandEndListener(SlideTouchListener2 host) {
		this.host = host;
	}

	@Override
	public final void onAnimationEnd(Animator animator) {
		this.host.callback.setExpanded(true);
	}
}
