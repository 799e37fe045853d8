/*
 * Full-screen overlay that shows an enlarged copy of a pressed slide icon and, optionally, a list
 * of hook items beside it, driven by the EventBus onEvent handlers registered in onFinishInflate.
 * Press events place the icon at its origin and fill the list, update events move the icon by drag
 * offsets while it stays inside the screen, and hover and up events pick the list row under the
 * icon's centre, ending in a success animation or a return to the origin. SlideStateTracker, a
 * shared singleton, keeps the bounds set on press and the current target that decides whether
 * drags move one axis or two. When a slide-or-hook gesture ends with hook items, the layout takes
 * touches itself until a tap posts a dismiss event.
 */
package com.mobile.onelocker.widget;

import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TimingLogger;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mobile.log.Logger;
import com.mobile.onelocker.R;
import com.mobile.onelocker.event.BaseEvent;
import com.mobile.onelocker.event.BounceAnimateIconEvent;
import com.mobile.onelocker.event.HookMarkLayerDismissEvent;
import com.mobile.onelocker.event.HookPointHoverEvent;
import com.mobile.onelocker.event.HookPointUpEvent;
import com.mobile.onelocker.event.PressSlidableWithHooksEvent;
import com.mobile.onelocker.event.PressSlidableWithoutHooksEvent;
import com.mobile.onelocker.event.SlideFailEvent;
import com.mobile.onelocker.event.SlideSuccessEvent;
import com.mobile.onelocker.event.SwitchHookAndSlideEvent;
import com.mobile.onelocker.event.UpdateHookPositionEvent;
import com.mobile.onelocker.event.UpdateSlidePositionEvent;
import com.mobile.onelocker.event.UserBehaviorEndEvent;
import com.mobile.onelocker.manager.LockerViewController;
import com.mobile.onelocker.slide.HookSource;
import com.mobile.onelocker.tracker.PrivacyTracker;
import com.mobile.onelocker.util.AnimationEndListener;
import com.mobile.onelocker.util.ClockFormats;
import com.mobile.onelocker.util.ViewAnimations;
import com.mobile.onelocker.util.ViewGeometry;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class HookLayout extends FrameLayout {

    /**
     * Distance passed to ViewGeometry.isBeyondX when deciding whether to dim the pressed slide;
     * set to three quarters of slideWidth, so a 200 px icon gives 150.
     */
    private int slideThreshold;
    /**
     * Size of the enlarged icon in pixels, used to keep its right and bottom edges inside the
     * screen while dragging.
     */
    private int slideWidth;
    private int slideHeight;
    private int screenWidth;
    private int screenHeight;
    private TextView moreItemsView;
    private TextView titleView;
    /**
     * Passed to SlideStateTracker.setBounds on a press with hooks.
     */
    private int listIntervalWithIcon = 0;     //hook list view 与 slide icon间隔
    private float iconOriginX;
    /**
     * Every drag offset is added to this origin, failed gestures animate back to it, and
     * hideHookLayout zeroes it.
     */
    private float iconOriginY;               // 初始化时slide icon在长按钮位置坐标
    /**
     * Index of the pressed slide in AppLayout; used for dimming and bouncing it, and tracked
     * one-based.
     */
    int slidePosition;
    HookContentListView hookContentList;
    /**
     * Set only by a press with hooks and cleared by hideHookLayout, so tracking on a failed hook
     * checks it for null.
     */
    HookSource pressedSlidable;
    LargeSlideImageView slideIcon;
    /**
     * Screen coordinates of the ACTION_DOWN while the layout takes touches; moves are measured
     * from here against touchSlop.
     */
    private float downRawX = 0;
    private float downRawY = 0;
    private int touchSlop;
    /**
     * Becomes true once a move passes touch slop, so the following UP or CANCEL is treated as the
     * end of a drag rather than a dismissing tap; that UP resets it.
     */
    private boolean swallowUp = false;
    private int bounceLargeDistance;
    /**
     * -1 means no row is hovered; comparing against it makes animations start only when the
     * hovered row changes.
     */
    private int hoveredIndex = -1;       //监听事件时，记录当前hover item，进行hook item重置offset操作
    private int bounceDistance;

    /**
     * In Normal, onTouchEvent returns false; Receive_Touch_Event, set after a hook gesture ends,
     * makes this view consume the gesture.
     */
    private TouchMode touchState = TouchMode.Normal;

    private void setTouchState(TouchMode touchState) {
        if (touchState != this.touchState) {
            this.touchState = touchState;
        }
    }

    public HookLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Animates the first child of each row currently in the list back to X translation 0, with
     * hook_item_selected_offset as translateXTo's third argument.
     */
    private void resetItemOffsets() {
        int threshold = (int) getResources().getDimension(R.dimen.hook_item_selected_offset);
        int childCount = hookContentList.getChildCount();
        for (int i = 0; i < childCount; i++) {
            ViewAnimations.translateXTo(((ViewGroup) hookContentList.getChildAt(i)).getChildAt(0), 0, threshold);
        }
    }

    /**
     * Adds the drag offset to the icon origin, takes the centre ViewGeometry.centerOf gives for
     * the icon rectangle there, and lets SlideStateTracker judge the centre's y against the bounds
     * stored by setBounds.
     */
    public final boolean isOverHookPoint(float cX, float cY, boolean enableSlideThresholdSwitch) {
        int x = (int) iconOriginX + (int) cX;
        int y = (int) iconOriginY + (int) cY;
        Point center = ViewGeometry.centerOf(x, y, slideWidth, slideHeight);
        return SlideStateTracker.getInstance().checkThreshold(center.y, enableSlideThresholdSwitch);
    }

    /**
     * Each handler returns at once when event.isEmpty() is true; this one bounces the enlarged
     * icon by bounceLargeDistance.
     */
    public void onEvent(BounceAnimateIconEvent event) {
        if (!event.isEmpty()) {
            ViewAnimations.bounceSlide(slideIcon, bounceLargeDistance);
        }
    }

    public void onEvent(HookMarkLayerDismissEvent event) {
        if (!event.isEmpty()) {
            hideHookLayout();
            // When dismissal came from clicking the icon, the original slide in AppLayout is
            // bounced by the smaller bounceDistance instead of the enlarged icon.
            if (event.mIsClickIconDismiss) {
                final AppLayout launcherLayout = LockerViewController.getInstance().getAppLayout();
                ViewAnimations.bounceSlide(launcherLayout.getChildAt(slidePosition), bounceDistance);
            }
        }
    }

    /**
     * Restores what the press handlers change, including the transparent background and hidden
     * list set by a press without hooks, so the next press starts from defaults.
     */
    private void hideHookLayout() {
        this.setVisibility(GONE);
        slideIcon.setVisibility(VISIBLE);
        slideIcon.setTranslationX(0);
        slideIcon.setTranslationY(0);
        this.setBackgroundResource(R.color.hook_bg);
        hookContentList.setVisibility(VISIBLE);
        iconOriginX = iconOriginY = 0;
        clearAnimation();
        pressedSlidable = null;
    }

    /**
     * Uses the event's point, or the icon's on-screen centre when it is null, and works out which
     * list row is under it.
     */
    public void onEvent(HookPointHoverEvent event) {
        Point point = event.mPoint;
        if (event.mPoint == null) {
            point = ViewGeometry.viewCenterOnScreen(slideIcon);
        }
        final boolean isSelectedView = ViewGeometry.isPointInView(point, hookContentList);
        if (isSelectedView) {
            final int selectedIndex = getHookIndex(point);
            // Animations run only when the hovered row changes, not on every hover event.
            if (hoveredIndex != selectedIndex) {
                hoveredIndex = selectedIndex;
                // The same dimension is read twice: as translateXTo's third argument and as the
                // hovered row's target X, while every other row returns to 0.
                int threshold = (int) getResources().getDimension(R.dimen.hook_item_selected_offset);
                int left = getContext().getResources().getDimensionPixelOffset(R.dimen.hook_item_selected_offset);
                int childCount = hookContentList.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    if (selectedIndex != i) {
                        ViewAnimations.translateXTo(((ViewGroup) hookContentList.getChildAt(i)).getChildAt(0), 0, threshold);
                    } else {
                        ViewAnimations.translateXTo(((ViewGroup) hookContentList.getChildAt(i)).getChildAt(0), left, threshold);
                    }
                }
            }
        } else {
            // Leaving the list resets offsets once; later hovers outside skip this while
            // hoveredIndex stays -1.
            if (hoveredIndex != -1) {
                hoveredIndex = -1;
                resetItemOffsets();
            }
        }
    }

    /**
     * Splits the list height evenly by item count; with height 300 and 4 items, unit is 75, so a
     * point 230 px below the list's top maps to row 3. Needs at least one item and a height no
     * smaller than the count, or unit is 0.
     */
    private int getHookIndex(Point p) {
        int relativeY = p.y - (int) hookContentList.getY();
        int height = hookContentList.getHeight();
        int count = hookContentList.getItemCount();
        int unit = height / count; //hook item总高度 按照个数均分，得到每个item对应的高度
        // The pixels left over by the division belong to the last row.
        return Math.min(relativeY / unit, count - 1);
    }

    /**
     * Inside the list the icon scales out and HookSuccessAnimationListener gets the chosen row;
     * outside it animates back to its origin, and HookFailAnimatorListener wraps the caller's
     * listener in both cases.
     */
    public void onEvent(HookPointUpEvent event) {
        if (!event.isEmpty()) {
            final AnimatorListenerAdapter listener = event.mAnimatorListenerAdapter;
            Point point = event.mPoint;
            if (event.mPoint == null) {
                point = ViewGeometry.viewCenterOnScreen(slideIcon);
            }
            boolean selected = ViewGeometry.isPointInView(point, hookContentList);
            if (selected) {
                final int position = getHookIndex(point) ;
                ViewAnimations.scaleOut(slideIcon, new HookSuccessAnimationListener(this, position, listener));

            } else {
                slideIcon.animate().x(iconOriginX).y(iconOriginY).setDuration(getResources().getInteger(R.integer.config_shortAnimTime)).setListener(new HookFailAnimatorListener(listener));
                if (pressedSlidable != null) {
                    // Records the half-hour slot, a failure, and the one-based slide position, so
                    // index 0 is logged as "1".
                    PrivacyTracker.track("hook", String.valueOf(ClockFormats.halfHourSlot()), pressedSlidable.getPackageName());
                    PrivacyTracker.track("hook", "fail", "");
                    PrivacyTracker.track("hook_position", String.valueOf(slidePosition + 1), pressedSlidable.getPackageName());
                }
            }
            // Runs on both outcomes so no row stays shifted.
            resetItemOffsets();
        }
    }

    /**
     * Sets up the overlay for a slide that has hook items; pressedSlidable and slidePosition are
     * updated even when the icon is null or the item list is empty, but nothing is shown then.
     */
    public void onEvent(PressSlidableWithHooksEvent event) {
        if (!event.isEmpty()) {
            this.clearAnimation();
            pressedSlidable = event.mPressedSlidable;
            slidePosition = event.mSlidablePosition;
            int iconLeft = event.mIconLeftPosition;
            int iconTop = event.mIconTopPosition;
            boolean onTop = event.mHookContentShowAtUpPosition;

            String title = pressedSlidable.getTitle();
            Drawable icon = pressedSlidable.getIcon();
            boolean hasMore = pressedSlidable.hasMore();
            ArrayList items = pressedSlidable.getItems();

            if (null != icon && null != items && items.size() > 0) {
                if (!TextUtils.isEmpty(null))
                    titleView.setText(null);
                this.setVisibility(VISIBLE);

                slideIcon.setImageDrawable(icon);
                // The enlarged icon's origin is the pressed slide's position minus the two
                // interval dimensions.
                iconOriginX = iconLeft - getResources().getDimensionPixelOffset(R.dimen.hook_large_interval_x);
                iconOriginY = iconTop - getResources().getDimensionPixelOffset(R.dimen.hook_large_interval_y);
                slideIcon.setX(iconOriginX);
                slideIcon.setY(iconOriginY);
                slideIcon.bindSlideItem(pressedSlidable, slidePosition);

                hookContentList.setHookItems(items);

                // The list is anchored above or below the icon's top depending on onTop, using the
                // large slide height.
                hookContentList.setAnchor(onTop, iconTop - getResources().getDimensionPixelOffset(R.dimen.hook_large_interval_y), getResources().getDimension(R.dimen.large_slide_height));

                if (hasMore && !TextUtils.isEmpty(title)) {
                    moreItemsView.setVisibility(VISIBLE);
                    moreItemsView.setText(title);
                    // Measures the text under a large AT_MOST bound so its natural width is known
                    // before layout and it can be right-aligned.
                    int widthSpec = View.MeasureSpec.makeMeasureSpec(536870911, View.MeasureSpec.AT_MOST);
                    int heightSpec = View.MeasureSpec.makeMeasureSpec(536870911, View.MeasureSpec.AT_MOST);
                    moreItemsView.measure(widthSpec, heightSpec);

                    int width = moreItemsView.getMeasuredWidth();
                    // With a 1080 px screen and 240 px text, x is 840; y is the icon's vertical
                    // middle, so origin 600 and height 200 give 700.
                    float x = screenWidth - width;
                    float y = iconOriginY + slideHeight / 2f;
                    moreItemsView.setX(x);
                    moreItemsView.setY(y);
                } else {
                    moreItemsView.setVisibility(GONE);
                }

                // The stored bounds are what getState and checkThreshold use during the rest of
                // the gesture.
                SlideStateTracker.getInstance().setBounds(iconOriginY, slideHeight, listIntervalWithIcon, onTop);
            }
        }
    }

    /**
     * Shows only the enlarged icon on a transparent background; pressedSlidable and the tracker
     * bounds are left unchanged.
     */
    public void onEvent(PressSlidableWithoutHooksEvent event) {
        if (!event.isEmpty()) {
            this.clearAnimation();
            Drawable icon = event.mPressedSlidable.getIcon();
            slidePosition = event.mSlidablePosition;
            int iconLeft = event.mIconLeftPosition;
            int iconTop = event.mIconTopPosition;

            titleView.setVisibility(GONE);
            moreItemsView.setVisibility(GONE);
            this.setVisibility(VISIBLE);
            iconOriginX = iconLeft - getResources().getDimensionPixelOffset(R.dimen.hook_large_interval_x);
            iconOriginY = iconTop - getResources().getDimensionPixelOffset(R.dimen.hook_large_interval_y);

            slideIcon.setImageDrawable(icon);
            slideIcon.setX(iconOriginX);
            slideIcon.setY(iconOriginY);

            this.setBackgroundResource(android.R.color.transparent);
            hookContentList.setVisibility(GONE);
        }
    }

    /**
     * Animates only x back to the origin and hands the caller's listener straight to the animator.
     */
    public void onEvent(SlideFailEvent event) {
        if (!event.isEmpty()) {
            final AnimatorListenerAdapter listener = event.mAnimatorListenerAdapter;
            slideIcon.animate().x(iconOriginX).setDuration(getResources().getInteger(R.integer.config_shortAnimTime)).setListener(listener);
        }
    }

    /**
     * Sends the icon to the right edge, 880 for a 1080 px screen and 200 px icon, with
     * HookEndListener wrapping the caller's listener.
     */
    public void onEvent(SlideSuccessEvent event) {
        if (!event.isEmpty()) {
            final AnimationEndListener listener = event.mAnimatorListenerAdapter;
            slideIcon.animate().x(screenWidth - slideWidth).setDuration(getResources().getInteger(R.integer.config_shortAnimTime)).setListener(new HookEndListener(this, listener));
        }
    }

    /**
     * Animates to the layout matching the tracker's new target: unlocking keeps the x offset but
     * returns y to the origin, selecting hooks applies both offsets; any other state does nothing.
     */
    public void onEvent(SwitchHookAndSlideEvent event) {
        if (!event.isEmpty()) {
            float x = event.mTranslateX;
            float y = event.mTranslateY;
            SlideTarget currentTarget = SlideStateTracker.getInstance().getState();
            switch (currentTarget) {
                case SLIDE_TO_UN_LOCK_APP:
                    slideIcon.animate().x(iconOriginX + x).y(iconOriginY).setDuration(getResources().getInteger(R.integer.config_shortAnimTime)).setListener(new DefaultAnimatorListener());
                    break;
                case SLIDE_TO_SELECT_HOOK_ITEMS:
                    slideIcon.animate().x(iconOriginX + x).y(iconOriginY + y).setDuration(getResources().getInteger(R.integer.config_shortAnimTime)).setListener(new PassthroughAnimatorListener());
                    break;
            }
        }
    }

    /**
     * A move that would push the icon past an edge is dropped rather than clamped: origin 100,
     * width 200 and x 790 reach 1090, not under 1080, so x stays where it was.
     */
    public void onEvent(UpdateHookPositionEvent event) {
        if (!event.isEmpty()) {
            float x = event.mTranslateX;
            float y = event.mTranslateY;
            SlideTarget state = SlideStateTracker.getInstance().getState();
            switch (state) {
                case SLIDE_TO_UN_LOCK_APP:
                    if (x >= 0 && (iconOriginX + x + slideWidth) < screenWidth) {
                        slideIcon.setX(iconOriginX + x);
                    }
                    break;
                case SLIDE_TO_SELECT_HOOK_ITEMS:
                    // A negative x ignores the whole event in hook mode, including the y update.
                    if (x >= 0) {
                        if (iconOriginX + x + slideWidth < screenWidth) {
                            slideIcon.setX(iconOriginX + x);
                        }
                        // The icon's top must stay above 0 and its bottom below screenHeight; with
                        // screenHeight 0 y never moves.
                        if (iconOriginY + y + slideHeight < screenHeight && (iconOriginY + y) > 0) {
                            slideIcon.setY(iconOriginY + y);
                        }
                    }
                    break;
            }
        }
    }

    public void onEvent(UpdateSlidePositionEvent event) {
        if (!event.isEmpty()) {
            float x = event.mTranslateX;
            if (x >= 0) {
                if (iconOriginX + x + slideWidth < screenWidth) {
                    slideIcon.setX(iconOriginX + x);
                }
                // Dimming is re-evaluated on each event, even when the move was dropped at the
                // right edge.
                boolean exceed = ViewGeometry.isBeyondX(slideIcon, slideThreshold);
                final AppLayout launcherLayout = LockerViewController.getInstance().getAppLayout();
                launcherLayout.setDimmed(slidePosition, exceed);
            }
        }
    }

    public void onEvent(UserBehaviorEndEvent event) {
        if (!event.isEmpty()) {
            UserBehaviorEndEvent.UserBehaviorType type = event.mCurrentUserBehaviorType;
            if (type == UserBehaviorEndEvent.UserBehaviorType.SlideOrHook) {
                // With hook items the overlay stays up and starts taking touches; without them it
                // only lived during the gesture and is hidden.
                if (event.mHasHookItems) {
                    setTouchState(TouchMode.Receive_Touch_Event);
                    slideIcon.enableFocus();
                } else {
                    hideHookLayout();
                }
            }
        }
    }

    /**
     * Caches child views, screen size and dimensions, then registers this view for events.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        TimingLogger timer = new TimingLogger("Locker", "[HookLayout][onFinishInflate]");

        slideIcon = (LargeSlideImageView) findViewById(R.id.hook_slide_icon);
        hookContentList = (HookContentListView) findViewById(R.id.hook_content_listView);
        moreItemsView = (TextView) findViewById(R.id.tv_more_items);
        titleView = (TextView) findViewById(R.id.hook_title);

        screenWidth = com.android.volley.CommonUtils.getScreenWidth(this.getContext());
        Context context = getContext();
        int heightPixels;
        // Without a context the height is 0.
        if (context == null) {
            heightPixels = 0;
        } else {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metrics);
            heightPixels = metrics.heightPixels;
        }
        screenHeight = heightPixels;
        slideWidth = getResources().getDimensionPixelOffset(R.dimen.large_slide_width);
        slideHeight = getResources().getDimensionPixelOffset(R.dimen.large_slide_height);
        slideThreshold = (int) (slideWidth * 0.75f);
        listIntervalWithIcon = getResources().getDimensionPixelOffset(R.dimen.hook_list_interval_with_icon);

        Logger.debug("EventBus", "[HookLayout][initView]");
        // The check keeps the same instance from being registered twice, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
            Logger.debug("EventBus", "[HookLayout][initView] not registered ,register");
        }

        timer.addSplit("init views");
        timer.dumpToLog();

        // Moves shorter than this in both axes still count as a tap that dismisses the overlay.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        bounceLargeDistance = getContext().getResources().getDimensionPixelOffset(R.dimen.bounce_large_icon_distance);
        bounceDistance = getResources().getDimensionPixelOffset(R.dimen.bounce_icon_distance);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Returns true only in Receive_Touch_Event; in Normal the ACTION_DOWN is not consumed, so the
     * rest of that gesture is not delivered here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int touchX = 0;
        int touchY = 0;
        boolean consumeEvent = false;
        final int action = event.getActionMasked();
        if (touchState == TouchMode.Receive_Touch_Event) {
            consumeEvent = true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (consumeEvent) {
                    // Keeps the parent from stealing the gesture while the overlay handles it.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!swallowUp) {
                    if (event != null) {
                        touchX = (int) Math.abs(event.getRawX() - downRawX);
                        touchY = (int) Math.abs(event.getRawY() - downRawY);
                    }
                    // Once either axis reaches touchSlop the flag stays true until UP or CANCEL.
                    swallowUp = touchX >= touchSlop || touchY >= touchSlop;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (consumeEvent) {
                    // A drag ends here without dismissing and only clears the flag for the next
                    // gesture.
                    if (swallowUp) {
                        swallowUp = false;
                    } else {
                        // A tap gives interception back to the parent, returns to Normal and posts
                        // a dismiss event of type HookMarkLayerDismiss.
                        getParent().requestDisallowInterceptTouchEvent(false);
                        setTouchState(TouchMode.Normal);
                        BaseEvent base = BaseEvent.makeEvent(BaseEvent.EventType.HookMarkLayerDismiss);
                        EventBus.getDefault().post(base);
                        slideIcon.disableFocus();
                    }
                }
                break;
        }
        return consumeEvent;
    }
}
