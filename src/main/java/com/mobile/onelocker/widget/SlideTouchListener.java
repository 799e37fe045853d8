/*
 * Turns touches on one view into two kinds of slide gesture and drives a SlideCallback from them.
 * A press records the start point, starts velocity tracking and posts ScheduleVibrate. The first
 * moves beyond the touch slop fix the gesture as a horizontal unlock slide or a vertical
 * hook-selection slide. Later moves report deltas to the callback and may switch mode over a hook
 * point. On release a CancelVibrate is posted, and a tap posts a hook-layer dismiss. The callback
 * then runs an unlock, slide-back or hook-select animation, and all per-gesture state is reset.
 */
package com.mobile.onelocker.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.mobile.onelocker.event.BaseEvent;
import com.mobile.onelocker.manager.LockerViewController;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

/**
 * Touch listener that responds to the user's slide gestures: slide to unlock app and slide to select hook items.
 */
public final class SlideTouchListener implements View.OnTouchListener {

    /**
     * Package-private so the animation listeners created here can reach it when their animations
     * start or end.
     */
    SlideCallback callback;

    /**
     * Held weakly; a collected or detached view makes presses be ignored and skips end animations.
     */
    private WeakReference viewRef;     // view handling touch events
    /**
     * Used only for the screen width in the unlock distance check.
     */
    private Context appContext;     // application context

    private VelocityTracker velocityTracker; // velocity tracker
    /**
     * RESET until a move past the touch slop picks a gesture; set back to RESET on every release.
     */
    private SlideTarget gestureState = SlideTarget.RESET;

    private float downX;
    private float downY;

    private boolean dragging;        // True for slide action
    /**
     * Whether the finger got at least touchSlop from the press; false at release means a tap.
     */
    private boolean moved = false;
    /**
     * Horizontal drag offset applied to each incoming event; zero outside a drag.
     */
    private float offsetX;
    private int viewWidth = 1;

    // Cached ViewConfiguration and system-wide constant values
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private int touchSlop;

    public SlideTouchListener(View view, SlideCallback callback) {
        ViewConfiguration vc = ViewConfiguration.get(view.getContext());
        touchSlop = vc.getScaledTouchSlop();
        // The fling threshold is 16 times the system minimum; for example, a scaled minimum of 50
        // px/s gives 800 px/s.
        minFlingVelocity = vc.getScaledMinimumFlingVelocity() << 4;
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        this.viewRef = new WeakReference(view);
        this.appContext = view.getContext().getApplicationContext();
        this.callback = callback;
    }

    private View getView() {
        return viewRef != null ? (View) viewRef.get() : null;
    }

    private boolean isViewGone() {
        // True when the view was collected or has no parent.
        return (getView() == null || this.getView().getParent() == null);
    }

    /**
     * @see android.view.View.OnTouchListener#onTouch(android.view.View,
     * android.view.MotionEvent)
     */
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {

        // Uses the offset stored by the previous move, before anything else reads the event.
        motionEvent.offsetLocation(offsetX, 0);

        boolean consumed = false;

        // Starts at 1, so the first event reads the real width; a width of 0 or 1 is read again on
        // the next event.
        if (this.viewWidth < 2) {
            if (isViewGone()) {
                return consumed;
            }
            this.viewWidth = getView().getWidth();
        }

        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (isViewGone()) {
                    break;
                }

                // keep the parent from intercepting this gesture
                getView().getParent().requestDisallowInterceptTouchEvent(true);

                downX = motionEvent.getRawX();
                downY = motionEvent.getRawY();
                // Cleared so the release velocity comes only from this gesture's samples.
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                }

                velocityTracker.clear();
                velocityTracker.addMovement(motionEvent);
                BaseEvent event = BaseEvent.makeEvent(BaseEvent.EventType.ScheduleVibrate);
                EventBus.getDefault().post(event);
                // Only a press returns true, which keeps the rest of the gesture coming to this
                // listener; moves and releases return false.
                consumed = true;
                return consumed;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {

                BaseEvent event = BaseEvent.makeEvent(BaseEvent.EventType.CancelVibrate);
                EventBus.getDefault().post(event);

                velocityTracker.addMovement(motionEvent);

                // A release that never left the slop is a tap and dismisses the hook-selection
                // layer with parameter true.
                if (moved) {
                    moved = false;
                } else {
                    // close hook select layer
                    event = BaseEvent.makeEvent(BaseEvent.EventType.HookMarkLayerDismiss);
                    event.setParameters(true);
                    EventBus.getDefault().post(event);
                }

                // A gone view takes no end animation, but the state below is still reset.
                if (isViewGone()) {
                    gestureState = SlideTarget.RESET;
                } else {
                    getView().getParent().requestDisallowInterceptTouchEvent(false);
                }
                switch (gestureState) {
                    case SLIDE_TO_UN_LOCK_APP: {
                        float deltaX = motionEvent.getRawX() - downX;
                        velocityTracker.computeCurrentVelocity(1000);
                        float velocityX = velocityTracker.getXVelocity();
                        float velocityY = velocityTracker.getYVelocity();
                        float absVelocityX = Math.abs(velocityX);
                        float absVelocityY = Math.abs(velocityY);
                        boolean dismiss = false;
                        // For example, on a 1080 px wide screen a drag of more than 540 px in
                        // either direction unlocks; the fling test runs only when this one fails.
                        if ((int) Math.abs(deltaX) > com.android.volley.CommonUtils.getScreenWidth(appContext) / 2 && dragging) {
                            // dragged far enough
                            dismiss = true;
                        } else if (minFlingVelocity <= absVelocityX && absVelocityX <= maxFlingVelocity
                                && absVelocityY < absVelocityX && dragging) {
                            // dismiss only if both the fling and the drag go to the right
                            dismiss = velocityX > 0 && deltaX > 0;
                        }
                        if (dismiss) {
                            callback.animateUnlock(new HookDismissAnimationListener(this));
                        } else if (dragging) {
                            callback.animateSlideBack(new SlideBackAnimationListener(this));
                        }
                        break;
                    }

                    case SLIDE_TO_SELECT_HOOK_ITEMS: {
                        callback.animateHookSelect(new NoOpAnimatorListener());
                        break;
                    }
                }

                // Per-gesture reset: the tracker goes back to the system pool, and the offset,
                // start point, drag flag and mode are cleared.
                if (velocityTracker != null) {
                    velocityTracker.clear();
                    velocityTracker.recycle();
                }
                velocityTracker = null;
                offsetX = 0;
                downX = downY = 0f;
                dragging = false;
                this.gestureState = SlideTarget.RESET;

                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // A press on a gone view breaks before obtaining a tracker, so a move may need to
                // obtain one here.
                if (this.velocityTracker == null) {
                    this.velocityTracker = VelocityTracker.obtain();
                }

                this.velocityTracker.addMovement(motionEvent);
                float deltaX = motionEvent.getRawX() - downX;
                float deltaY = motionEvent.getRawY() - downY;

                // The mode is chosen once per gesture; with a 24 px slop, (30, 10) picks unlock,
                // (10, 30) picks hook selection, and (20, 20) stays RESET until a later move.
                if (gestureState == SlideTarget.RESET) {
                    float absDeltaX = Math.abs(deltaX);
                    float absDeltaY = Math.abs(deltaY);

                    boolean slideToUnlock = absDeltaX >= absDeltaY && absDeltaX > touchSlop;
                    boolean slideToSelectHook = absDeltaX < absDeltaY && absDeltaY > touchSlop;
                    this.gestureState = slideToUnlock ? SlideTarget.SLIDE_TO_UN_LOCK_APP
                            : slideToSelectHook ? SlideTarget.SLIDE_TO_SELECT_HOOK_ITEMS : SlideTarget.RESET;
                }

                SlideStateTracker.getInstance().advanceState(gestureState);
                switch (gestureState) {
                    case SLIDE_TO_UN_LOCK_APP: {
                        // Check if this is a horizontal drag and we consider it a drag event.
                        if (Math.abs(deltaX) > touchSlop) {
                            // Once set, dragging stays true until release, even if the finger
                            // returns inside the slop.
                            dragging = true;
                        }

                        if (dragging) {
                            offsetX = deltaX;
                            callback.onSlideDelta(deltaX, deltaY);
                        }

                        break;
                    }

                    case SLIDE_TO_SELECT_HOOK_ITEMS: {
                        // Either axis past the slop starts a hook drag, and this mode also asks
                        // the callback to update after each delta.
                        if (Math.abs(deltaX) > touchSlop || Math.abs(deltaY) > touchSlop) {
                            dragging = true;
                        }

                        if (dragging) {
                            offsetX = deltaX;
                            callback.onSlideDelta(deltaX, deltaY);
                            callback.onSlideUpdate();
                        }

                        break;
                    }
                }

                velocityTracker.computeCurrentVelocity(1000);
                // Screen Y grows downward, so positive Y velocity means the finger moves down.
                boolean movingDown = velocityTracker.getYVelocity() > 0;
                // Over a hook point, the mode is replaced by the one SlideStateTracker holds, and
                // a SwitchHookAndSlide event carries the deltas.
                if (LockerViewController.getInstance().getHookLayout().isOverHookPoint(deltaX, deltaY, movingDown)) {
                    this.gestureState = SlideStateTracker.getInstance().getState();
                    BaseEvent event = BaseEvent.makeEvent(BaseEvent.EventType.SwitchHookAndSlide);
                    event.setParameters(deltaX, deltaY);
                    EventBus.getDefault().post(event);
                }

                if (!moved) {
                    // Uses >= touchSlop while the gesture checks use >, so a move of exactly the
                    // slop counts as moved but starts no gesture.
                    moved = motionEvent != null ? ((Math.abs(motionEvent.getRawX() - downX) >= touchSlop)
                            || (Math.abs(motionEvent.getRawY() - downY) >= touchSlop)) : false;
                }

                break;
            }
        }

        return consumed;
    }
}
