package com.mobile.onelocker.widget;

import android.view.animation.Animation;

import com.mobile.onelocker.util.AnimationEndListener;

/**
 * Prepares the host callback when the collapse starts and marks it collapsed when it ends.
 */
final class CollapseAnimationListener extends AnimationEndListener {
	private SlideImageTouchListener host;

	CollapseAnimationListener(SlideImageTouchListener host) {
		this.host = host;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		this.host.callback.setExpanded(false);
	}

	@Override
	public final void onAnimationStart(Animation animation) {
		this.host.callback.prepareAnimation();
	}
}
