/*
 * Handles touches on the locker's slide icon and turns them into a horizontal unlock slide, a drag
 * toward hook items, or a vertical scroll of the app layout. On down it records the start point
 * and starts a VelocityTracker. On move it picks a SlideTarget once the finger passes the touch
 * slop and passes the distances to the SlideController. On up or cancel it decides by distance and
 * velocity whether to animate an unlock or a slide back, then resets its tracking state. Which of
 * these paths runs depends on whether the controller reports hook items, and progress and hints go
 * out as EventBus events.
 */
package com.mobile.onelocker.widget;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.mobile.onelocker.R;
import com.mobile.onelocker.event.BaseEvent;
import com.mobile.onelocker.event.BaseEvent.EventType;
import com.mobile.onelocker.event.UserBehaviorEndEvent;
import com.mobile.onelocker.manager.LockerViewController;
import com.mobile.onelocker.util.ViewAnimations;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class SlideImageTouchListener implements View.OnTouchListener {

    /**
     * Pixel distance of the hint bounce played when a tap ends without a horizontal drag.
     */
    private int bounceDistance;
    private Context context;
    /**
     * A weak reference, so the listener does not keep the view alive; every use goes through
     * getTargetView and may find it gone.
     */
    private WeakReference targetViewRef;
    private VelocityTracker velocityTracker;
    // cached system vars
    private int touchSlop;
    private int minFlingVelocity;
    private int maxFlingVelocity;

    // sliding vars
    private float downX;
    /**
     * Raw Y of the previous move, used for the per-move scroll delta when there are no hook items.
     */
    private float lastTouchY;
    private float downY;
    /**
     * Current horizontal drag from the down point; onTouch shifts each event by it, and it is
     * reset to 0 when the gesture ends.
     */
    private float offsetX;

    /**
     * Becomes true only after the finger has moved past the touch slop in the chosen state, and
     * gates all slide feedback.
     */
    private boolean dragging;
    /**
     * Set by a move that is mostly horizontal past the slop; on up it suppresses the bounce hint
     * and is then cleared.
     */
    private boolean directionLocked = false;

    // target view's width
    private int width = 1;

    /**
     * Elapsed-realtime time of the down event, used to work out the average vertical speed of a
     * scroll.
     */
    private long downTime = 0L;
    private SlideTarget state = SlideTarget.RESET;

    /**
     * Receives all slide, press and animation calls for the icon and reports whether hook items
     * exist.
     */
    SlideController callback;

    public SlideImageTouchListener(View targetView, SlideController callback) {

        ViewConfiguration viewConfig = ViewConfiguration.get(targetView
                .getContext());
        touchSlop = viewConfig.getScaledTouchSlop();
        // The shift multiplies the system minimum fling velocity by 16, so only a fast flick
        // counts as an unlocking fling.
        minFlingVelocity = viewConfig.getScaledMinimumFlingVelocity() << 4;
        maxFlingVelocity = viewConfig.getScaledMaximumFlingVelocity();

        targetViewRef = new WeakReference(targetView);
        context = targetView.getContext().getApplicationContext();
        this.callback = callback;
        // Read once from resources as whole pixels.
        bounceDistance = context.getResources().getDimensionPixelOffset(
                R.dimen.bounce_icon_distance);
    }

    /**
     * Unlocks when a drag covers more than half the screen width in either direction, or when a
     * fling lies within the velocity range, is faster horizontally than vertically, and both the
     * velocity and the displacement point right; both tests also need dragging. E.g. on a
     * 1080-pixel screen a 600-pixel drag unlocks, while a 300-pixel drag unlocks only with a fast
     * rightward fling.
     */
    private boolean shouldUnlock(final float distanceX,
                                 final float velocityX,
                                 final float velocityY) {
        boolean unlock = false;

        final float absVelocityX = Math.abs(velocityX);
        final float absVelocityY = Math.abs(velocityY);

        // step 1: if the distanceX is long enough
        if ((int) Math.abs(distanceX) > com.android.volley.CommonUtils
                .getScreenWidth(context) / 2 && dragging) {
            unlock = true;
        } else {
            // step 2: if the flingX is fast enough
            if (minFlingVelocity <= absVelocityX
                    && absVelocityX <= maxFlingVelocity
                    && absVelocityY < absVelocityX && dragging) {
                // step 3: check the direction
                if (velocityX > 0 && distanceX > 0) {
                    unlock = true;
                }
            }
        }

        return unlock;
    }

    private View getTargetView() {
        return targetViewRef != null ? (View) targetViewRef.get() : null;
    }

    private boolean isTargetDetached() {
        // Treats the view as detached when it was collected or has no parent, since both the width
        // read and the parent calls below need it.
        return getTargetView() == null || getTargetView().getParent() == null;
    }

    private boolean hasHookItems() {
        // Asks the controller afresh on each call, so each check reflects the items at that
        // moment.
        ArrayList hookItems = callback.getItems();

        return hookItems != null && hookItems.size() > 0;
    }

    public final boolean onTouch(View v, MotionEvent event) {
        boolean consume = false;
        // Applies the current drag offset to the event's location before any handling.
        event.offsetLocation(offsetX, 0);

        // cache the target view's width
        if (width < 2) {
            // Until a width of 2 or more has been read, a detached view makes the listener ignore
            // the event and return false.
            if (isTargetDetached()) {
                return consume;
            }
            width = getTargetView().getWidth();
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // A detached view leaves the down unconsumed and starts no tracking.
                if (!isTargetDetached()) {

                    downTime = SystemClock.elapsedRealtime();

                    // Stops the parent from intercepting the rest of the gesture so it cannot take
                    // over the drag; the flag is released again on up.
                    getTargetView().getParent().requestDisallowInterceptTouchEvent(true);

                    // record the down position
                    downX = event.getRawX();
                    downY = event.getRawY();
                    lastTouchY = event.getRawY();

                    // The tracker is set to null at the end of each gesture, so a new one is
                    // usually obtained here.
                    if (velocityTracker == null) {
                        velocityTracker = VelocityTracker.obtain();
                    }
                    velocityTracker.clear();
                    velocityTracker.addMovement(event);

                    // press the icon with its hooks
                    if (hasHookItems()) {
                        callback.pressWithHooks();
                    }

                    // Each accepted down starts user behaviour, schedules a vibration and hides
                    // the swipe guide; the vibration is cancelled on up or cancel.
                    EventBus.getDefault().post(
                            BaseEvent.makeEvent(BaseEvent.EventType.UserBehaviorStart));
                    EventBus.getDefault().post(
                            BaseEvent.makeEvent(BaseEvent.EventType.ScheduleVibrate));
                    EventBus.getDefault().post(
                            BaseEvent.makeEvent(BaseEvent.EventType.CancelSwipeGuide));

                    // Only an accepted down returns true; moves, ups and cancels always return
                    // false.
                    consume = true;
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                EventBus.getDefault().post(
                        BaseEvent.makeEvent(BaseEvent.EventType.CancelVibrate));
                velocityTracker.addMovement(event);

                // If the view went away mid-gesture, the gesture ends with a UserBehaviorEnd event
                // and a state reset, with no animation.
                if (isTargetDetached()) {
                    BaseEvent evt = BaseEvent.makeEvent(EventType.UserBehaviorEnd);
                    evt.setParameters(UserBehaviorEndEvent.UserBehaviorType.SlideOrHook, false);
                    EventBus.getDefault().post(evt);
                    velocityTracker.recycle();
                    velocityTracker = null;
                    offsetX = 0;
                    dragging = false;
                    directionLocked = false;
                    state = SlideTarget.RESET;
                    break;
                }

                // after a horizontal drag just clear the lock, otherwise
                // give the user a hint
                if (directionLocked) {
                    directionLocked = false;
                } else if (!hasHookItems()) {
                    // bounce the slider
                    ViewAnimations.bounceSlide(getTargetView(), bounceDistance);

                    // show the slide guide
                    int[] location = new int[2];
                    // The view's window position gives the slide guide its vertical placement.
                    v.getLocationInWindow(location);

                    BaseEvent event1 = BaseEvent.makeEvent(EventType.ShowSlideGuide);
                    event1.setParameters(location[1]);
                    EventBus.getDefault().post(event1);
                } else {
                    // with hook items, bounce the icon instead
                    EventBus.getDefault().post(BaseEvent.makeEvent(EventType.BounceAnimateIcon));
                }

                // Hands touch interception back to the parent.
                getTargetView().getParent().requestDisallowInterceptTouchEvent(false);

                if (hasHookItems()) {
                    // animate hook items view

                    switch (state) {
                        case SLIDE_TO_UN_LOCK_APP: {
                            // Measured in raw screen pixels from the down point, so positive means
                            // a rightward drag.
                            final float distanceX = event.getRawX() - downX;
                            // post vel units update
                            velocityTracker.computeCurrentVelocity(1000);

                            // After computeCurrentVelocity(1000) the velocities are in pixels per
                            // second, the units minFlingVelocity and maxFlingVelocity use.
                            boolean shouldUnlockApp = shouldUnlock(
                                    distanceX,
                                    velocityTracker.getXVelocity(),
                                    velocityTracker.getYVelocity());

                            // An unlock animates with a hook mark listener, a drag that fell short
                            // slides back, and a press without a drag simply ends the behaviour.
                            if (shouldUnlockApp) {
                                callback.animateUnlock(new HookMarkAnimationListener(this));
                            } else if (dragging) {
                                callback.animateSlideBack(new ShowEndListener(this));
                            } else {
                                callback.endUserBehavior(true);
                            }
                            break;
                        }
                        case SLIDE_TO_SELECT_HOOK_ITEMS: {
                            // A vertical drag toward the hooks always ends in the hook selection
                            // animation, whatever its speed.
                            callback.animateHookSelect(new ExpandEndListener(this));
                            break;
                        }
                        default: {
                            callback.endUserBehavior(true);
                            break;
                        }
                    }
                } else {
                    // just revert
                    switch (state) {
                        case SLIDE_TO_UN_LOCK_APP: {
                            final float distanceX = event.getRawX() - downX;
                            // post vel units update
                            velocityTracker.computeCurrentVelocity(1000);

                            boolean shouldUnlockApp = shouldUnlock(distanceX,
                                    velocityTracker.getXVelocity(),
                                    velocityTracker.getYVelocity());
                            if (shouldUnlockApp) {
                                callback.animateUnlock(new CollapseAnimationListener(this));
                            } else if (dragging) {
                                callback.animateSlideBack(new CollapseEndListener(this));
                            } else {
                                callback.endUserBehavior(false);
                            }
                            break;
                        }
                        case UNKNOWN: {
                            // The speed sent is the average over the whole gesture, not the
                            // tracker's, e.g. 300 pixels down in 200 ms gives 300 / 200 * 1000 =
                            // 1500 pixels per second; the division is in floating point, so zero
                            // elapsed time gives infinity instead of throwing.
                            velocityTracker.computeCurrentVelocity(1000);

                            float velocityY = (event.getRawY() - downY)
                                    / (SystemClock.elapsedRealtime() - downTime) * 1000;

                            BaseEvent evt = BaseEvent.makeEvent(EventType.AppLayoutScrollUp);
                            evt.setParameters(velocityY, false);
                            EventBus.getDefault().post(evt);

                            evt = BaseEvent.makeEvent(EventType.UserBehaviorEnd);
                            evt.setParameters(UserBehaviorEndEvent.UserBehaviorType.SlideOrHook,
                                    false);
                            EventBus.getDefault().post(evt);
                            break;
                        }
                        default: {
                            callback.endUserBehavior(false);
                            break;
                        }
                    }
                }

                // The tracker is recycled back to the system pool and dropped, so the next down
                // obtains a fresh one.
                if (velocityTracker != null) {
                    velocityTracker.clear();
                    velocityTracker.recycle();
                }
                velocityTracker = null;

                // Clears all per-gesture values so the next gesture starts from the RESET state.
                offsetX = 0;
                downX = 0;
                downY = 0;
                downTime = 0L;
                lastTouchY = 0;
                dragging = false;
                state = SlideTarget.RESET;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // Covers moves that arrive without an accepted down, which would otherwise find no
                // tracker.
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                }
                velocityTracker.addMovement(event);

                // lock the direction once a horizontal drag is seen
                if (!directionLocked) {
                    // Once set, the lock holds until the next up.
                    directionLocked = isHorizontalFling(event);
                }

                float distanceX = event.getRawX() - downX;
                float distanceY = event.getRawY() - downY;

                if (hasHookItems()) {

                    // only select when we have no selection
                    if (state == SlideTarget.RESET) {
                        // The state is picked only once per gesture: a mostly horizontal move past
                        // the slop means unlock, a mostly vertical one means hook selection, and a
                        // move still inside the slop stays RESET and is tried again on the next
                        // move. E.g. dx 20, dy -5 with a slop of 16 selects unlocking.
                        float absDistanceX = Math.abs(distanceX);
                        float absDistanceY = Math.abs(distanceY);

                        if (absDistanceX >= absDistanceY
                                && absDistanceX > touchSlop) {
                            state = SlideTarget.SLIDE_TO_UN_LOCK_APP;
                        } else if (absDistanceX < absDistanceY
                                && absDistanceY > touchSlop) {
                            state = SlideTarget.SLIDE_TO_SELECT_HOOK_ITEMS;
                        } else {
                            state = SlideTarget.RESET;
                        }
                    }

                    // inform state back to the hook layout
                    SlideStateTracker.getInstance().advanceState(state);

                    // still in this offset, do slide effect

                    switch (state) {
                        case SLIDE_TO_UN_LOCK_APP: {
                            // Dragging starts only after a horizontal move past the slop; from
                            // then on offsetX follows the finger.
                            if (Math.abs(distanceX) > touchSlop) {
                                dragging = true;
                            }

                            if (dragging) {
                                offsetX = distanceX;
                                callback.onSlideDelta(distanceX, distanceY);
                            }
                            break;
                        }
                        case SLIDE_TO_SELECT_HOOK_ITEMS: {
                            // For hook selection, a move past the slop on either axis starts
                            // dragging.
                            if (Math.abs(distanceX) > touchSlop
                                    || Math.abs(distanceY) > touchSlop) {
                                dragging = true;
                            }

                            if (dragging) {
                                offsetX = distanceX;
                                callback.onSlideDelta(distanceX, distanceY);
                                callback.hoverHookPoint();
                            }
                            break;
                        }
                    }

                    // The sign of the Y velocity tells isOverHookPoint whether the finger is
                    // moving down.
                    velocityTracker.computeCurrentVelocity(1000);

                    boolean overHookPoint = LockerViewController.getInstance().getHookLayout()
                                                        .isOverHookPoint(distanceX, distanceY, velocityTracker.getYVelocity() > 0);

                    // Over a hook point the state is taken from SlideStateTracker, and
                    // SwitchHookAndSlide is posted with the current distances.
                    if (overHookPoint) {
                        // should update the state immediately
                        state = SlideStateTracker.getInstance().getState();

                        BaseEvent event1 = BaseEvent.makeEvent(EventType.SwitchHookAndSlide);
                        event1.setParameters(distanceX, distanceY);
                        EventBus.getDefault().post(event1);
                    }
                }
                else {

                    // only select when we have no selection
                    if (state == SlideTarget.RESET) {
                        // Without hooks, a mostly vertical move selects UNKNOWN, a scroll of the
                        // app layout, and a tie still goes to the horizontal slide.
                        float absDistanceX = Math.abs(distanceX);
                        float absDistanceY = Math.abs(distanceY);

                        if (absDistanceX >= absDistanceY
                                && absDistanceX > touchSlop) {
                            state = SlideTarget.SLIDE_TO_UN_LOCK_APP;
                        } else if (absDistanceY >= absDistanceX
                                && absDistanceY > touchSlop) {
                            state = SlideTarget.UNKNOWN;
                        } else {
                            state = SlideTarget.RESET;
                        }
                    }

                    // still in this offset, do slide effect

                    switch (state) {
                        case SLIDE_TO_UN_LOCK_APP: {
                            // The press callback repeats on every move in this state, not just the
                            // first one.
                            callback.pressWithoutHooks();

                            if (Math.abs(distanceX) > touchSlop) {
                                dragging = true;
                            }

                            if (dragging) {
                                offsetX = distanceX;
                                callback.setProgress(distanceX);
                            }
                            break;
                        }
                        case UNKNOWN: {
                            // The scroll step is the change since the previous move, cut to an int
                            // and sent negated, e.g. a finger moving from 500 to 480 gives -20 and
                            // a scroll of 20.
                            int yDistance = (int) (event.getRawY() - lastTouchY);

                            BaseEvent evt = BaseEvent.makeEvent(EventType.AppLayoutScroll);
                            evt.setParameters(0, -yDistance, event.getRawY());
                            EventBus.getDefault().post(evt);
                            break;
                        }
                    }
                }

                // Updated after every branch so the next move measures only its own step.
                lastTouchY = event.getRawY();

                break;
            }
        }
        return consume;
    }

    private boolean isHorizontalFling(MotionEvent event) {
        // Despite its name this checks displacement from the down point, not velocity: the
        // horizontal distance must be at least the vertical one and larger than the touch slop.
        return event != null && Math.abs(event.getRawX() - downX) >= Math.abs(event.getRawY() - downY) && Math.abs(event.getRawX() - downX) > touchSlop;
    }
}
