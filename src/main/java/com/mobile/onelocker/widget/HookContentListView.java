/*
 * Shows a swipeable list of hook items beside the slid icon, above or below it, and opens a hook
 * when its row is dismissed. setHookItems must come first: it builds the adapter and registers the
 * view as its own dismiss listener. setAnchor then records the target position, which the next
 * onLayout applies. Touches post vibrate events and, when the gesture is not a horizontal swipe,
 * bounce the pressed row.
 */
package com.mobile.onelocker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.mobile.onelocker.R;
import com.mobile.onelocker.event.BaseEvent;
import com.mobile.onelocker.slide.HookItem;
import com.mobile.onelocker.util.ViewAnimations;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class HookContentListView extends SwipeToDismissListView implements PositionListener {
    private static final String TAG = HookContentListView.class.getSimpleName();
    private ItemListAdapter adapter;
    private float downRawX;
    private float downRawY;
    private float offsetX;
    private float offsetY;
    private boolean listAbove;
    private boolean needsLayout = false;
    private ArrayList<HookItem> hookItems = new ArrayList<HookItem>();
    private int itemSpacing = 0;
    /**
     * Set once per gesture after the finger passes the touch slop mostly sideways; cleared on up
     * or cancel.
     */
    private boolean swipeInProgress = false;
    private int screenWidth;
    private int touchSlop;
    private int bounceDistance;
    private int slideWidth;

    public HookContentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemSpacing = getResources().getDimensionPixelOffset(R.dimen.hook_list_interval_with_icon);
        screenWidth = com.android.volley.CommonUtils.getScreenWidth(getContext());
        getResources().getDimensionPixelOffset(R.dimen.time_pane_margin_r);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        bounceDistance = context.getResources().getDimensionPixelOffset(R.dimen.bounce_hook_content_distance);
        slideWidth = getResources().getDimensionPixelOffset(R.dimen.large_slide_width);
    }

    /**
     * Needs setHookItems to have been given a non-empty list, since the adapter is created there.
     */
    public final int getItemCount() {
        return adapter.getCount();
    }

    /**
     * The position is used as a child index, so it counts from the first attached row; null comes
     * back when no row is at that index.
     */
    @Override
    protected final View getSlideView(int position) {
        View listItem = getChildAt(position);
        return listItem != null ? ((ViewGroup) listItem).getChildAt(0) : null;
    }

    public final void setHookItems(ArrayList<HookItem> items) {
        // A null or empty list keeps the earlier items and adapter; a non-empty list is stored as
        // the same reference.
        if (items != null && items.size() > 0) {
            this.hookItems = items;
            getContext();
            adapter = new ItemListAdapter(this.hookItems);
            setAdapter(adapter);
            setDismissListener(this);
        }
    }

    /**
     * Below: iconTop 400, iconHeight 120 and spacing 20 give a top of 540. Above: 400 - 20 = 380
     * is where the list must end. Both place the list at x = slideWidth.
     */
    public final void setAnchor(boolean above, float iconTop, float iconHeight) {
        listAbove = above;
        if (above) {
            offsetX = slideWidth;
            // Above the icon, iconTop is the reference edge; the list's bottom is later aligned to
            // it in onLayout.
            offsetY = iconTop - itemSpacing;
        } else {
            offsetX = slideWidth;
            offsetY = iconTop + iconHeight + itemSpacing;
        }
        needsLayout = true;
        invalidate();
    }

    /**
     * The position must be a valid index into the current items.
     */
    public final void triggerHookAt(int position) {
        HookItem hookItem = hookItems.get(position);
        hookItem.open();
    }

    @Override
    public final void onItemDismissed(int position) {
        // Out-of-range positions or an empty list are ignored, so nothing is opened and no event
        // is posted.
        boolean validPosition =
                hookItems != null && hookItems.size() > 0 && position >= 0 && position < hookItems.size();
        if (!validPosition) {
            return;
        }
        HookItem hookItem = hookItems.get(position);
        hookItem.open();

        // Signal that the hook mark layer should be dismissed.
        BaseEvent ev = BaseEvent.makeEvent(BaseEvent.EventType.HookMarkLayerDismiss);
        EventBus.getDefault().post(ev);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The framework's changed flag is replaced, so the list moves only on the first layout
        // after setAnchor; setX and setY act through translation, so the offset stays through
        // later layouts.
        if (needsLayout) {
            needsLayout = false;
            changed = true;
        } else {
            changed = false;
        }

        if (changed) {
            int x = (int) offsetX;
            // Above the icon the list is shifted up by its own height so it ends at offsetY.
            int y = listAbove ? (int) offsetY - (bottom - top) : (int) offsetY;
            setX(x);
            setY(y);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is exact: a 1080 screen and a 300 slide width give a list 780 wide.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(screenWidth - slideWidth, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev != null) {
            int action = ev.getActionMasked();
            boolean result = true;
            boolean eval;
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Keeps the parent from taking the gesture while a row is held; this is
                    // released on up or cancel.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    downRawX = ev.getRawX();
                    downRawY = ev.getRawY();
                    BaseEvent event = BaseEvent.makeEvent(BaseEvent.EventType.ScheduleVibrate);
                    EventBus.getDefault().post(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!swipeInProgress) {
                        if (ev != null) {
                            float deltaX = Math.abs(ev.getRawX() - downRawX);
                            float deltaY = Math.abs(ev.getRawY() - downRawY);
                            // With a slop of 16, moving 30 sideways and 10 down counts as a swipe;
                            // 10 sideways and 30 down does not.
                            eval = deltaX >= deltaY && deltaX > touchSlop;
                        } else {
                            eval = false;
                        }

                        swipeInProgress = eval;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    BaseEvent event2 = BaseEvent.makeEvent(BaseEvent.EventType.CancelVibrate);
                    EventBus.getDefault().post(event2);
                    getParent().requestDisallowInterceptTouchEvent(false);
                    if (swipeInProgress) {
                        swipeInProgress = false;
                    } else {
                        View child = getSlideView(this.pressedPosition);
                        ViewAnimations.bounceSlide(child, bounceDistance);
                    }
                    break;
                default:
                    break;
            }

            // Every non-null event reaches the superclass, and the touch is reported as handled
            // whatever the superclass returns.
            super.onTouchEvent(ev);
            return result;
        }
        return false;
    }

}
