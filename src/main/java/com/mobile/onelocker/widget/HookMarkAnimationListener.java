package com.mobile.onelocker.widget;

import android.view.animation.Animation;

import com.mobile.onelocker.event.BaseEvent;
import com.mobile.onelocker.util.AnimationEndListener;

import de.greenrobot.event.EventBus;

/**
 * Ends a hook-mark animation by ending the host callback's gesture with hook items, then posting
 * a HookMarkLayerDismiss event.
 */
final class HookMarkAnimationListener extends AnimationEndListener {
	private SlideImageTouchListener host;

	HookMarkAnimationListener(SlideImageTouchListener host) {
		this.host = host;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		// The gesture end is posted before the dismiss event, so subscribers see the gesture
		// already ended.
		this.host.callback.endUserBehavior(true);
		
		// Signal that the hook mark layer should be dismissed.
		BaseEvent ev = BaseEvent.makeEvent(BaseEvent.EventType.HookMarkLayerDismiss);
		EventBus.getDefault().post(ev);
	}

	@Override
	public final void onAnimationStart(Animation animation) {
		this.host.callback.onUnlockStart();
	}
}
