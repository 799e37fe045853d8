/*
 * Slidable icon that shows a count badge from its bound HookSource. Each SlideController callback
 * becomes a BaseEvent posted on the default EventBus, carrying listeners, the slide index or
 * positions for subscribers to act on. A press hides the icon once and reports its window
 * location. The icon returns when a gesture ends without hook items or when a
 * HookMarkLayerDismissEvent arrives. Unlock start and slide finish both log tracking events, but
 * only unlock start launches the model at the slide index.
 */
package com.mobile.onelocker.widget;

import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.onelocker.R;
import com.mobile.onelocker.event.BaseEvent;
import com.mobile.onelocker.event.BaseEvent.EventType;
import com.mobile.onelocker.event.HookMarkLayerDismissEvent;
import com.mobile.onelocker.event.UserBehaviorEndEvent.UserBehaviorType;
import com.mobile.onelocker.slide.HookSource;
import com.mobile.onelocker.tracker.PrivacyTracker;
import com.mobile.onelocker.util.AnimationEndListener;
import com.mobile.onelocker.util.ClockFormats;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class SlideImageView extends RelativeLayout implements
		SlideController {

	/**
	 * Supplies the badge count, the items, the package name for tracking and the launch action; it
	 * is set by bindModel.
	 */
	private HookSource slideModel;
	private TextView indicatorView;
	private ImageView slideIcon;

	/**
	 * Sent only with the press-with-hooks event.
	 */
	private boolean hookListAbove;
	/**
	 * Sent with the unlock, slide-back and press events and used for launch; it is tracked
	 * 1-based, so index 0 is logged as "1".
	 */
	private int slideIndex;

	/**
	 * Keeps EventBus registration paired with unregistration across repeated attach and detach.
	 */
	private boolean attached = false;
	private boolean pressed = false;


	public SlideImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!attached) {
			EventBus.getDefault().register(this);
			attached = true;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (attached) {
			EventBus.getDefault().unregister(this);
			attached = false;
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		slideIcon = (ImageView) this.findViewById(R.id.slide_imageView);
		indicatorView = (TextView) findViewById(R.id.slide_indicator);
	}

	/**
	 * Undoes the hiding done by a press and clears the flag, so the next press posts its event
	 * again.
	 */
	private void resetVisibility() {
		this.setVisibility(View.VISIBLE);
		pressed = false;
	}

	public final void bindModel(HookSource model) {
		this.slideModel = model;
		int count = this.slideModel.getCount();
		// A count of 0 or less hides the badge.
		if (count > 0) {
			indicatorView.setText(String.valueOf(count));
			indicatorView.setVisibility(View.VISIBLE);
		} else {
			indicatorView.setVisibility(View.GONE);
		}
		// The touch listener is installed only here, once a model is bound.
		this.setOnTouchListener(new SlideImageTouchListener(this, this));
	}

	public final void setSlideInfo(int slideIndex, boolean hookListAbove) {
		this.slideIndex = slideIndex;
		this.hookListAbove = hookListAbove;
	}

	public final void setIcon(Drawable drawable) {
		// A null drawable keeps the current image.
		if (drawable != null) {
			slideIcon.setImageDrawable(drawable);
		}
	}

	public void onEvent(HookMarkLayerDismissEvent event) {
		resetVisibility();
	}

	/**
	 * The listener travels inside the event for whichever subscriber runs the animation.
	 */
	@Override
	public final void animateHookSelect(AnimatorListenerAdapter listener) {
		BaseEvent event = BaseEvent.makeEvent(EventType.HookPointUp);
		event.setParameters(listener);
		EventBus.getDefault().post(event);
	}

	@Override
	public final void animateUnlock(AnimationEndListener listener) {
		BaseEvent event = BaseEvent.makeEvent(EventType.SlideSuccess);
		event.setParameters(listener, slideIndex);
		EventBus.getDefault().post(event);
	}

	@Override
	public final void animateSlideBack(AnimatorListenerAdapter listener) {
		BaseEvent event = BaseEvent.makeEvent(EventType.SlideFail);
		event.setParameters(listener, slideIndex);
		EventBus.getDefault().post(event);
	}

	@Override
	public final void setProgress(float progress) {
		BaseEvent event = BaseEvent.makeEvent(EventType.UpdateSlidePosition);
		event.setParameters(progress);
		EventBus.getDefault().post(event);
	}

	@Override
	public final void onSlideDelta(float x, float y) {
		BaseEvent event = BaseEvent.makeEvent(EventType.UpdateHookPosition);
		event.setParameters(x, y);
		EventBus.getDefault().post(event);
	}

	@Override
	public final void endUserBehavior(boolean hasHookItems) {
		BaseEvent event = BaseEvent.makeEvent(EventType.UserBehaviorEnd);
		event.setParameters(UserBehaviorType.SlideOrHook, hasHookItems);
		EventBus.getDefault().post(event);

		// With hook items, the icon stays hidden until a HookMarkLayerDismissEvent arrives.
		if (!hasHookItems) {
			resetVisibility();
		}
	}

	@Override
	public final ArrayList getItems() {
		return slideModel.getItems();
	}

	@Override
	public final void hoverHookPoint() {
		BaseEvent event = BaseEvent.makeEvent(EventType.HookPointHover);
		EventBus.getDefault().post(event);
	}

	@Override
	public final void pressWithoutHooks() {
		// The pressed flag makes the press event fire once; it is cleared only by resetVisibility
		// when a gesture ends without hook items or on HookMarkLayerDismissEvent.
		if (!pressed) {
			pressed = true;
			// The window location is read before hiding, so subscribers learn where the icon was
			// drawn.
			int position[] = new int[2];
			this.getLocationInWindow(position);
			this.clearAnimation();
			this.setVisibility(View.INVISIBLE);

			BaseEvent event = BaseEvent.makeEvent(EventType.PressSlidableWithoutHooks);
			event.setParameters(slideModel, slideIndex, position[0], position[1]);
			EventBus.getDefault().post(event);
		}
	}

	@Override
	public final void pressWithHooks() {
		// Same one-shot press handling as pressWithoutHooks; this event also carries
		// hookListAbove.
		if (!pressed) {
			pressed = true;
			int position[] = new int[2];
			this.getLocationInWindow(position);
			this.clearAnimation();
			this.setVisibility(View.INVISIBLE);

			BaseEvent event = BaseEvent.makeEvent(EventType.PressSlidableWithHooks);
			event.setParameters(slideModel, hookListAbove, slideIndex, position[0],
					position[1]);
			EventBus.getDefault().post(event);
		}
	}

	@Override
	public final void onUnlockStart() {
		// Logs the half-hour slot and 1-based position for the model's package, then a success
		// marker, before launching.
		PrivacyTracker.track("slide", String.valueOf(ClockFormats.halfHourSlot()), this.slideModel.getPackageName());
		PrivacyTracker.track("slide_position", "" + (slideIndex + 1), this.slideModel.getPackageName());
		PrivacyTracker.track("slide", "success", "");

		this.slideModel.launch(this.slideIndex);
	}

	@Override
	public final void finishSlide() {
		// Logs the same slot and position records as onUnlockStart but marks failure and launches
		// nothing.
		PrivacyTracker.track("slide", String.valueOf(ClockFormats.halfHourSlot()), this.slideModel.getPackageName());
		PrivacyTracker.track("slide_position", "" + (slideIndex + 1), this.slideModel.getPackageName());
		PrivacyTracker.track("slide", "fail", "");
	}

}
