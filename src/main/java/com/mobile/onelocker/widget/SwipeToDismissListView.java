/*
 * ListView that lets a row be dragged to the right and dismissed. dispatchTouchEvent records the
 * down point and pressed row and gets that row's view from the subclass through getSlideView. On
 * moves it sets swiping once a rightward drag or fast fling is seen. onTouchEvent then scrolls the
 * row's view with the finger and, on release, either starts a Scroller run off the right edge or
 * snaps it back. computeScroll drives the Scroller and, when a rightward run ends, resets the row
 * and tells the weakly held PositionListener which position was dismissed.
 */
package com.mobile.onelocker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.Scroller;

import com.mobile.log.Logger;

import java.lang.ref.WeakReference;

public abstract class SwipeToDismissListView extends ListView {

    static {
        SwipeToDismissListView.class.getSimpleName();
    }

    private Scroller scroller;
    /**
     * Held weakly so this view does not keep the listener alive; once it is collected, dismissals
     * are no longer reported.
     */
    private WeakReference<PositionListener> listenerRef;
    private int screenWidth;
    private VelocityTracker velocityTracker;
    /**
     * Twice the system minimum fling velocity, in pixels per second, the same units getVelocityX
     * returns.
     */
    private int flingVelocityThreshold;
    private View slideView;
    private int touchSlop;
    /**
     * downX, downY and lastX are raw screen coordinates, while pointToPosition below takes
     * view-local ones.
     */
    private int downX;
    private int downY;
    private int lastX;
    /**
     * Set in dispatchTouchEvent and cleared in onTouchEvent at UP or CANCEL; while false,
     * onTouchEvent leaves events to the ListView.
     */
    private boolean swiping = false;

    private SwipeDirection swipeDirection;
    /**
     * Adapter position under the last accepted down; subclasses can read it, and INVALID_POSITION
     * makes onTouchEvent ignore the gesture.
     */
    protected int pressedPosition;

    public SwipeToDismissListView(Context context) {
        this(context, null);
        // The chained constructor already runs init, so init runs again here; each run rereads the
        // display and configuration values and replaces the Scroller.
        init();
    }

    public SwipeToDismissListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init();
    }

    public SwipeToDismissListView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        WindowManager wm = (WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        scroller = new Scroller(getContext());
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // The left shift doubles the minimum: a minimum of 50 px/s gives a threshold of 100.
        flingVelocityThreshold = ViewConfiguration.get(getContext())
                .getScaledMinimumFlingVelocity() << 1;
    }

    /**
     * Creates the tracker lazily; it is recycled and nulled on the swipe's ACTION_UP or
     * ACTION_CANCEL, so the next gesture obtains a new one.
     */
    private void trackMovement(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    protected abstract View getSlideView(int position);

    /**
     * 向右滚动
     */
    private void scrollRight() {
        swipeDirection = SwipeDirection.RIGHT;

        // Example: screenWidth 1080 and scrollX -300 give endScrollX 780, so the row scrolls by
        // -780 to -1080 over 780 ms.
        int endScrollX = screenWidth + slideView.getScrollX();
        Logger.debug(
                "TAG",
                "[SwipeToDismissListView][scrollRight] startScrollX->"
                        + slideView.getScrollX() + " ,endScrollX->"
                        + (-endScrollX));

        scroller.startScroll(slideView.getScrollX(), 0, -endScrollX, 0,
                Math.abs(endScrollX));
        // The redraw calls computeScroll, which steps the run just started.
        postInvalidate();
    }

    /**
     * Expects trackMovement to have created the tracker during this gesture; the result is in
     * pixels per second and positive for rightward motion.
     */
    private int getVelocityX() {
        velocityTracker.computeCurrentVelocity(1000);
        return (int) velocityTracker.getXVelocity();
    }

    @Override
    public void computeScroll() {
        // Each redraw moves the row one step and posts another invalidate, so the run continues
        // until the Scroller is finished.
        if (scroller.computeScrollOffset()) {
            slideView.scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
            if (scroller.isFinished()) {
                // Without a live listener this returns before resetting, so the row stays scrolled
                // off and nothing is reported.
                if (listenerRef == null) {
                    return;
                }
                final PositionListener listener = listenerRef.get();
                if (listener == null) {
                    return;
                }
                // Only a rightward run ends in a dismissal; the row's scroll is reset so a
                // recycled view reappears in place.
                if (swipeDirection == SwipeDirection.RIGHT) {
                    slideView.scrollTo(0, 0);
                    listener.onItemDismissed(pressedPosition);
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            trackMovement(ev);
            // While a previous run is still animating, the new touch keeps the old pressed row and
            // slideView, so the running scroll keeps its target.
            if (!scroller.isFinished()) {
                return super.dispatchTouchEvent(ev);
            }

            // save the start place
            downX = (int) ev.getRawX();
            downY = (int) ev.getRawY();
            lastX = downX;

            int pos = pointToPosition((int) ev.getX(), (int) ev.getY());
            /* init the current pressed position */
            pressedPosition = pos;

            // A touch outside any row leaves pressedPosition invalid, which stops onTouchEvent
            // from handling the gesture.
            if (pressedPosition != INVALID_POSITION
                    && pos >= 0
                    && pos < getCount()) {
            } else {
                return super.dispatchTouchEvent(ev);
            }

            // getSlideView gets an index among visible children: adapter position 12 with first
            // visible 10 gives index 2.
            slideView = getSlideView(pressedPosition - getFirstVisiblePosition());
            break;

        case MotionEvent.ACTION_UP:
            break;

        case MotionEvent.ACTION_MOVE:
            trackMovement(ev);
            int velocityX = getVelocityX();
            float deltaX = ev.getRawX() - downX;
            float deltaY = ev.getRawY() - downY;
            // Only rightward motion counts, since deltaX and velocityX must be positive; once set,
            // swiping stays true until release.
            if (velocityX > flingVelocityThreshold
                    || (deltaX > touchSlop && (Math.abs(deltaY) < touchSlop))) {
                swiping = true;
            }
            break;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swiping
                || pressedPosition == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }

        int action = ev.getAction();
        int x = (int) ev.getRawX();

        switch (action) {
        case MotionEvent.ACTION_MOVE:
            int deltaX = x - lastX;
            lastX = x;
            // The row follows the finger only while it is right of the down point; moving left of
            // that point leaves the row where it is.
            if (downX <= x) {
                slideView.scrollBy(-deltaX, 0);
            }
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            // A cancelled swipe always snaps the row back.
            if (action == MotionEvent.ACTION_UP && getVelocityX() > flingVelocityThreshold) {
                // 向右滚动
                scrollRight();

            } else {
                Logger.debug("TAG", "[SwipeToDismissListView][scrollByDistanceX] E");
                // Without a fling, a release dismisses the row after a drag of at least a third of
                // the screen: with width 1080, scrollX must be -360 or less.
                if (action == MotionEvent.ACTION_UP
                        && -slideView.getScrollX() >= (screenWidth / 3)) {
                    // 向右滚动
                    scrollRight();
                } else {
                    // 向左滚动
                    slideView.scrollTo(0, 0);
                    Logger.debug(
                            "TAG",
                            "[SwipeToDismissListView][scrollLeft] startScrollX->0"
                                    + ",endScrollX->0");
                }

                Logger.debug("TAG", "[SwipeToDismissListView][scrollByDistanceX] X");
            }
            if (velocityTracker != null) {
                velocityTracker.recycle();
                velocityTracker = null;
            }
            // Later touches go back to normal list handling until dispatchTouchEvent sees a new
            // swipe.
            swiping = false;
            break;

        default:
            break;
        }

        // While swiping, every event is consumed here, so the ListView neither scrolls nor clicks
        // the row.
        return true;
    }

    /**
     * Replaces any earlier listener; since only a weak reference is kept, the caller must hold l
     * strongly for dismissals to be reported.
     */
    public final void setDismissListener(PositionListener l) {
        listenerRef = new WeakReference<PositionListener>(l);
    }
}
