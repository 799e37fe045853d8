package com.mobile.onelocker.widget;

import android.view.animation.Animation;

import com.mobile.onelocker.util.AnimationEndListener;

/**
 * Starts the unlock on the host callback when the animation starts and ends its gesture, without
 * hook items, when it ends.
 */
final class CollapseAnimationListener extends AnimationEndListener {
	private SlideImageTouchListener host;

	CollapseAnimationListener(SlideImageTouchListener host) {
		this.host = host;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		this.host.callback.endUserBehavior(false);
	}

	@Override
	public final void onAnimationStart(Animation animation) {
		this.host.callback.onUnlockStart();
	}
}
