/*
 * Pages a column of slide rows six rows at a time inside a viewport fixed at six rows high. Paging
 * is driven by EventBus events: they drag the view by deltas, settle it on a page after release,
 * or send it back to page 1. Page sizes come from the child's row count and are read again
 * whenever that count changes. AppLayout asks this view for its first and last visible rows.
 * currentPage is 1-based, and every settle scrolls to (currentPage - 1) * pageScrollSize.
 */
package com.mobile.onelocker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.mobile.log.Logger;
import com.mobile.onelocker.R;
import com.mobile.onelocker.event.AppLayoutPageResetEvent;
import com.mobile.onelocker.event.AppLayoutScrollEvent;
import com.mobile.onelocker.event.AppLayoutScrollUpEvent;
import com.mobile.onelocker.event.BaseEvent;

import de.greenrobot.event.EventBus;

public class FixedHeightScrollView extends ReboundScrollView {
    private static final String TAG = FixedHeightScrollView.class.getSimpleName();

    private int pageScrollSize;
    private int contentHeight = 0;
    private int slideHeight = 0;
    private int viewportHeight = 0;
    private int childCount = 0;
    private int pageTotal = 0;
    private int currentPage = 1;
    private boolean initialized = false;
    /**
     * A fling must beat 5 times the minimum fling velocity, or 16 times when the release asks for
     * the multi-app threshold: a minimum of 50 gives 250 and 800.
     */
    private int flingThreshold;
    private int fastFlingThreshold;

    public FixedHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration config = ViewConfiguration.get(context);
        flingThreshold = (int) (config.getScaledMinimumFlingVelocity() * 5.0f);
        fastFlingThreshold = (config.getScaledMinimumFlingVelocity() << 4);
        Logger.debug("EventBus", "[FixedHeightScrollView][constructor]");
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
            Logger.debug("EventBus", "[FixedHeightScrollView][constructor] not registered ,register");
        }
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /**
     * Every case lands on the current page's top. UP on page 1 and DOWN on the last page only snap
     * back, and only a real move down posts SwipeSuccess.
     */
    private void scrollToAction(SwipeState action) {
        switch (action) {
            case RESET:
                smoothScrollTo(0, (currentPage - 1) * pageScrollSize);
                break;
            case UP:
                if (currentPage == 1) {
                    smoothScrollTo(0, (currentPage - 1) * pageScrollSize);
                } else {
                    --currentPage;
                    smoothScrollTo(0, (currentPage - 1) * pageScrollSize);
                }
                break;
            case DOWN:
                if (currentPage == pageTotal) {
                    smoothScrollTo(0, (currentPage - 1) * pageScrollSize);
                } else {
                    ++currentPage;
                    smoothScrollTo(0, (currentPage - 1) * pageScrollSize);

                    // Notify that the swipe to the next page succeeded.
                    BaseEvent ev = BaseEvent.makeEvent(BaseEvent.EventType.SwipeSuccess);
                    EventBus.getDefault().post(ev);
                }
                break;
            case UNKNOWN:
            default:
                break;
        }
    }

    /**
     * Reads sizes on first use and again once the rows were rebuilt to another count, so the child
     * must already be laid out.
     */
    private void ensureMeasured() {
        // The child must be a laid-out ViewGroup; contentHeight is read again only when the row
        // count changes, not when rows change height.
        if (!this.initialized || this.childCount != ((ViewGroup) getChildAt(0)).getChildCount()) {
            this.initialized = true;
            this.contentHeight = getChildAt(0).getHeight();
            this.slideHeight = getResources().getDimensionPixelOffset(R.dimen.slide_height);
            this.childCount = ((ViewGroup) getChildAt(0)).getChildCount();
            // Rounded up: 14 rows give 3 pages, the last holding the two trailing rows.
            this.pageTotal = (this.childCount + 5) / 6;
            this.pageScrollSize = this.slideHeight * 6;
        }
    }

    /**
     * A row partly shown at the top counts: with rows 100 high and scrollY 650, this returns 6. A
     * negative scroll from a rebound gives 0.
     */
    public final int getFirstVisibleRow() {
        ensureMeasured();
        int offsetY = getScrollY();
        if (offsetY <= 0) {
            return 0;
        }
        return offsetY / this.slideHeight;
    }

    /**
     * A row partly shown at the bottom is left out: scrollY 650 and a 600 viewport give 1250 / 100
     * - 1 = 11, though row 12 is half visible. The viewport height is only known after the first
     * measure.
     */
    public final int getLastVisibleRow() {
        ensureMeasured();
        int offsetY = getScrollY();
        offsetY += this.viewportHeight;
        if (offsetY <= 0) {
            return 0;
        }
        return offsetY / this.slideHeight - 1;
    }

    public void onEvent(AppLayoutPageResetEvent event) {
        if (event.isEmpty()) {
            return;
        }
        currentPage = 1;
        scrollToAction(SwipeState.RESET);
    }

    public void onEvent(AppLayoutScrollEvent event) {
        if (event.isEmpty()) {
            return;
        }
        float positionY = event.mPositionY;
        int deltaX = event.mDeltaX;
        int deltaY = event.mDeltaY;
        pullContent(positionY);
        scrollBy(deltaX, deltaY);
    }

    public void onEvent(AppLayoutScrollUpEvent event) {
        if (event.isEmpty()) {
            return;
        }
        float velocity = event.mVelocityY;
        boolean useMultiAppThreshold = event.mUseMulti;
        ensureMeasured();
        springBack();

        int scrollY = getScrollY();
        SwipeState action;
        // A release above 0 or past the last page's top snaps back to the current page; otherwise
        // a fast enough fling moves one page, up for positive velocity and down for negative.
        if (scrollY < 0 || scrollY > contentHeight - pageScrollSize) {
            action = SwipeState.RESET;
        } else if (Math.abs(velocity) > (useMultiAppThreshold ? fastFlingThreshold : flingThreshold)) {
            action = velocity > 0.0f ? SwipeState.UP : SwipeState.DOWN;
        } else {
            action = SwipeState.UNKNOWN;
        }

        if (action == SwipeState.UNKNOWN) {
            // A slow release past half a page moves one page in the drag direction; otherwise it
            // snaps back. A part-filled last page rests at the furthest scroll.
            int deltaY = getScrollY() - Math.min((currentPage - 1) * pageScrollSize, Math.max(0, contentHeight - pageScrollSize));
            if (Math.abs(deltaY) > pageScrollSize / 2) {
                action = deltaY > 0 ? SwipeState.DOWN : SwipeState.UP;
            } else {
                action = SwipeState.RESET;
            }
        }

        scrollToAction(action);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = false;
        // The framework may throw here; report it instead of crashing.
        try {
            // A swallowed exception returns false, so the touch is not intercepted.
            result = super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e1) {
            e1.printStackTrace();
            Crashlytics.logException(e1);
        }
        return result;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Fixed height: 6 rows of slides.
        this.viewportHeight = getResources().getDimensionPixelOffset(R.dimen.slide_height) * 6;
        // Force a specific height.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(this.viewportHeight, MeasureSpec.EXACTLY);
        // getLastVisibleRow adds this viewport height to the scroll offset, and the height equals
        // pageScrollSize, so one page fills the view.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void scrollBy(int x, int y) {
        // Sizes are refreshed before each scroll, so a rebuilt row count changes the page math
        // before the move.
        ensureMeasured();
        super.scrollBy(x, y);
    }
}
