package com.mobile.onelocker.widget;

import android.view.animation.Animation;

import com.mobile.onelocker.event.BaseEvent;
import com.mobile.onelocker.util.AnimationEndListener;

import de.greenrobot.event.EventBus;

/**
 * Ends a hook-mark animation by marking the host's callback expanded, then posting a
 * HookMarkLayerDismiss event.
 */
final class HookMarkAnimationListener extends AnimationEndListener {
	private SlideImageTouchListener host;

	HookMarkAnimationListener(SlideImageTouchListener host) {
		this.host = host;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		// Expanded state is set before the dismiss event is posted, so subscribers see the
		// callback already expanded.
		this.host.callback.setExpanded(true);
		
		// Signal that the hook mark layer should be dismissed.
		BaseEvent ev = BaseEvent.makeEvent(BaseEvent.EventType.HookMarkLayerDismiss);
		EventBus.getDefault().post(ev);
	}

	@Override
	public final void onAnimationStart(Animation animation) {
		this.host.callback.prepareAnimation();
	}
}
