/*
 * Shows the slide rows built from SlideManager's cache and fades the rows on screen in answer to
 * EventBus events. refresh rebuilds every row through one reused SlideAdapter, and the parent
 * FixedHeightScrollView reports which rows are visible. That range is cached in two indices shared
 * by the dimming and slide handlers, and only restoreVisibleItems clears it.
 */
package com.mobile.onelocker.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TimingLogger;
import android.view.View;
import android.widget.LinearLayout;

import com.mobile.log.Logger;
import com.mobile.onelocker.R;
import com.mobile.onelocker.event.HookMarkLayerDismissEvent;
import com.mobile.onelocker.event.SlideFailEvent;
import com.mobile.onelocker.event.SlideSuccessEvent;
import com.mobile.onelocker.event.UserBehaviorEndEvent;
import com.mobile.onelocker.manager.LockerSettings;
import com.mobile.onelocker.manager.Refreshable;
import com.mobile.onelocker.manager.SlideManager;
import com.mobile.onelocker.util.ViewAnimations;

import de.greenrobot.event.EventBus;

public class AppLayout extends LinearLayout implements Refreshable {

    /**
     * Half the config_shortAnimTime resource: a value of 200 gives fades of 100.
     */
    private final int animDuration;

    private SparseArray pageItems;
    private SlideAdapter pageAdapter;
    /**
     * -1 in either index means the range is unread, so updateVisibleRange asks the parent again.
     */
    private int firstVisibleIndex = -1;
    private int lastVisibleIndex = -1;
    private boolean dimmed = false;

    public AppLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources res = context.getResources();
        animDuration = res.getInteger(R.integer.config_shortAnimTime) / 2;
    }

    /**
     * Reads the range only when it is not cached, so it stays fixed until the next restore; the
     * parent must be a FixedHeightScrollView or the cast throws.
     */
    private void updateVisibleRange() {
        if (firstVisibleIndex < 0 || lastVisibleIndex < 0) {
            FixedHeightScrollView scrollView = (FixedHeightScrollView) getParent();
            firstVisibleIndex = scrollView.getFirstVisibleRow();
            lastVisibleIndex = scrollView.getLastVisibleRow();
        }
    }

    /**
     * Sets the cached rows straight to full opacity, then clears the cache and the dimmed flag so
     * the next dim reads a fresh range and is not skipped.
     */
    private void restoreVisibleItems() {
        updateVisibleRange();
        int n = getChildCount();
        // Clamped to the last child: with 4 children and a last visible row of 5, the loop stops
        // at index 3.
        for (int i = firstVisibleIndex; i <= Math.min(lastVisibleIndex, n - 1); ++i) {
            View item = getChildAt(i);
            item.setAlpha(1);
        }
        firstVisibleIndex = -1;
        lastVisibleIndex = -1;
        dimmed = false;
    }

    @Override
    public final void refresh() {
        pageItems = SlideManager.getInstance().getCache();
        // With no cached slides, the current rows are left in place.
        boolean ready = pageItems != null && pageItems.size() > 0;
        if (!ready) {
            return;
        }

        removeAllViews();
        if (pageAdapter == null) {
            pageAdapter = new SlideAdapter(getContext(), pageItems);
        } else {
            pageAdapter.setData(pageItems);
        }

        final int count = pageAdapter.getCount();
        for (int i = 0; i < count; i++) {
            View page = pageAdapter.getView(i);
            addView(page, i);
        }
    }

    /**
     * Does nothing when dim matches the current state; undimming reuses the range cached when
     * dimming, since this method never clears it.
     */
    public final void setDimmed(int exceptItem, boolean dim) {
        if (dimmed != dim) {
            dimmed = dim;
            updateVisibleRange();

            int n = getChildCount();
            // Bound here is min(last, n - 1), so a bottom index equal to the child count
            // is skipped.
            for (int i = firstVisibleIndex; i <= Math.min(lastVisibleIndex, n - 1); ++i) {
                View item = getChildAt(i);
                if (i != exceptItem) {
                    ViewAnimations.fadeToWithLayer(item, dimmed ? 0.5f : 1, animDuration, null);
                }
            }
        }
    }

    public void onEvent(HookMarkLayerDismissEvent event) {
        if (!event.isEmpty()) {
            restoreVisibleItems();
        }
    }

    public void onEvent(SlideFailEvent event) {
        if (event.isEmpty()) {
            return;
        }

        if (!LockerSettings.isSlideEnabled()) {
            LockerSettings.enableSlide();
        }

        int exempt = event.mSlidablePosition;
        updateVisibleRange();
        int n = getChildCount();
        // Fades the visible rows back in, except the one at the slide's position.
        for (int i = firstVisibleIndex; i <= Math.min(lastVisibleIndex, n - 1); ++i) {
            if (i != exempt) {
                ViewAnimations.fadeIn(getChildAt(i));
            }
        }
    }

    public void onEvent(SlideSuccessEvent event) {
        if (event.isEmpty()) {
            return;
        }

        int exempt = event.mSlidablePosition;
        updateVisibleRange();
        int n = getChildCount();
        for (int i = firstVisibleIndex; i <= Math.min(lastVisibleIndex, n - 1); ++i) {
            ViewAnimations.fadeOut(getChildAt(i));
        }
    }

    public void onEvent(UserBehaviorEndEvent event) {
        if (event.isEmpty()) {
            return;
        }

        // Only a slide or hook gesture counts here; without hook items the rows are restored at
        // once, and with them they stay dimmed until a HookMarkLayerDismissEvent.
        if (event.mCurrentUserBehaviorType != UserBehaviorEndEvent.UserBehaviorType.SlideOrHook) {
            return;
        }

        if (!event.mHasHookItems) {
            restoreVisibleItems();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        TimingLogger t = new TimingLogger("Locker", "[AppLayout][onFinishInflate]");
        Logger.debug("EventBus", "[AppLayout][onFinishInflate]");
        // Registering only once keeps repeated inflation from subscribing twice; EventBus then
        // calls the onEvent methods by their parameter type.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
            Logger.debug("EventBus", "[AppLayout][onFinishInflate] not registered ,register");
        }
        t.addSplit("bind appLayout");
        t.dumpToLog();
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /**
     * The large AT_MOST bound lets the rows measure to their full height, which
     * FixedHeightScrollView reads as its child's height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Let the rows take as much height as they need.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(536870911, MeasureSpec.AT_MOST));
    }
}
