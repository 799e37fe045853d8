/*
 * Root lock screen view. It inflates the locker layout, adds a hidden settings overlay, and wires
 * up the sliding layer, the app and hook layouts, the time panes and the swipe guide arrows. It
 * listens on several channels: EventBus through its onEvent methods, LockerSettings changes,
 * screen on/off from ScreenReceiver, the sliding layer's action callback and a one-time pre-draw.
 * Hook events switch the fade state through updateAlphaMode, success events refresh settings, and
 * attach and detach post reset and end events to the bus.
 */
package com.mobile.onelocker.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mobile.onelocker.R;
import com.mobile.onelocker.event.BaseEvent;
import com.mobile.onelocker.event.BaseEvent.EventType;
import com.mobile.onelocker.event.HookMarkLayerDismissEvent;
import com.mobile.onelocker.event.HookSuccessEvent;
import com.mobile.onelocker.event.PressSlidableWithHooksEvent;
import com.mobile.onelocker.event.SlideSuccessEvent;
import com.mobile.onelocker.event.SwipeSuccessEvent;
import com.mobile.onelocker.manager.LockerSettings;
import com.mobile.onelocker.manager.LockerViewController;
import com.mobile.onelocker.manager.SettingsListener;
import com.mobile.onelocker.manager.SlideManager;
import com.mobile.onelocker.receiver.ScreenListener;
import com.mobile.onelocker.receiver.ScreenReceiver;
import com.mobile.onelocker.tracker.PrivacyTracker;
import com.mobile.onelocker.util.ViewAnimations;

import de.greenrobot.event.EventBus;

public class LockerView extends FrameLayout
        implements View.OnClickListener,
        ViewTreeObserver.OnPreDrawListener,
        SettingsListener,
        ScreenListener,
        ActionListener {

    private SettingsView overlay;
    private SlidingLayer slidingLayer;
    private ImageView settingsIndicator;
    private TimePane timePane;
    private TimeSlotPane timeSlotPane;
    private View bottomUnlockView;
    private ImageView settingIcon;
    private AppLayout appLayout;
    private HookLayout hookLayout;
    /** Running fade animators, cancelled when leaving hook mode. */
    private ViewPropertyAnimator appLayoutAnimator;
    private ViewPropertyAnimator bottomUnlockAnimator;
    private ViewPropertyAnimator timePaneAnimator;

    /**
     * Current fade state; updateAlphaMode ignores a request for the state already in effect.
     */
    private ViewMode alphaMode = ViewMode.NO_ALPHA;

    /**
     * Swipe guide arrows, shown only after the first successful swipe.
     */
    ImageView swipeGuideUpArrow;
    ImageView swipeGuideDownArrow;

    public LockerView(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.locker_view, this);

        // Create the settings overlay and add it to the layout
        overlay = new SettingsView(context);
        addView(overlay);
        EventBus.getDefault().register(this);
        overlay.setVisibility(View.GONE);

        slidingLayer = (SlidingLayer) findViewById(R.id.slidingLayer);
        // The sliding layer calls performAction, which hides the locker.
        slidingLayer.setActionListener(this);
        // onPreDraw removes this listener again, so its work runs on the first draw pass only.
        slidingLayer.getViewTreeObserver().addOnPreDrawListener(this);

        findViewById(R.id.appLayoutContainer);
        appLayout = (AppLayout) findViewById(R.id.appLayout);
        hookLayout = (HookLayout) findViewById(R.id.hook_layout);

        // Add listener to settings icon
        settingIcon = (ImageView) findViewById(R.id.setting_icon);
        settingIcon.setOnClickListener(this);

        bottomUnlockView = findViewById(R.id.bottom_slide_un_lock);
        timePane = (TimePane) findViewById(R.id.time_pane);
        timeSlotPane = (TimeSlotPane) findViewById(R.id.time_slot_pane);
        settingsIndicator = (ImageView) findViewById(R.id.settings_indicator);

        // Sets the indicator's visibility now; the settings listener added next keeps it in step
        // through onSettingsChanged.
        updateSettingsIcon();
        LockerSettings.addListener(this);

        swipeGuideUpArrow = (ImageView) findViewById(R.id.swipe_guide_up_arrow);
        swipeGuideDownArrow = (ImageView) findViewById(R.id.swipe_guide_down_arrow);
        // The down arrow reuses the up-arrow bitmap rotated by 180 degrees.
        Bitmap swipeArrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.swipe_up_arrow);
        swipeGuideDownArrow.setAdjustViewBounds(true);
        swipeGuideDownArrow.setImageDrawable(com.android.volley.CommonUtils.rotateBitmap(swipeArrowBitmap, 180));

        ScreenReceiver.register(getContext(), this);
        // Passes the current screen state once so the time slot pane starts in step; later changes
        // come from ScreenReceiver.
        onScreenStateChanged(((PowerManager)getContext().getSystemService(Context.POWER_SERVICE)).isScreenOn());
    }

    /**
     * Fades run only when the mode changes. Hook mode fades the app layout out and dims the unlock
     * view and time pane to 0.15, keeping their animators. Leaving hook mode cancels those
     * animators (on API 14 and above) before setting alpha back to 1, so a running fade cannot
     * overwrite the reset.
     */
    private void updateAlphaMode(ViewMode mode) {
        if ( mode != alphaMode ) {
            alphaMode = mode;
            switch (mode) {
                case HOOK_MODE:
                    appLayoutAnimator = ViewAnimations.fadeTo(appLayout, 0);
                    bottomUnlockAnimator = ViewAnimations.fadeTo(bottomUnlockView,
                            0.15f);
                    timePaneAnimator = ViewAnimations.fadeTo(timePane, 0.15f);
                    ViewAnimations.fadeTo(timeSlotPane, 0.0f);
                    break;
                case NO_ALPHA:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        if (appLayoutAnimator != null) {
                            appLayoutAnimator.cancel();
                            appLayoutAnimator = null;
                        }
                        if (bottomUnlockAnimator != null) {
                            bottomUnlockAnimator.cancel();
                            bottomUnlockAnimator = null;
                        }
                        if (timePaneAnimator != null) {
                            timePaneAnimator.cancel();
                            timePaneAnimator = null;
                        }
                    }
                    appLayout.setAlpha(1);
                    bottomUnlockView.setAlpha(1);
                    timePane.setAlpha(1);
                    break;
            }
        }
    }

    private void updateSettingsIcon() {
        int visibility = LockerSettings.isSettingsIndicatorShown() ?
                View.VISIBLE : View.GONE;
        settingsIndicator.setVisibility(visibility);
    }

    @Override
    public final void onSettingsChanged() {
        updateSettingsIcon();
        LockerSettings.isLockerEnabled();
    }

    @Override
    public final void onScreenStateChanged(boolean enabled) {
        timeSlotPane.onScreenStateChanged(enabled);
    }

    /**
     * Called by the sliding layer; hides the locker through the controller.
     */
    @Override
    public final void performAction() {
        LockerViewController.getInstance().hideLocker();
    }

    public final void hideOverlay() {
        overlay.hide(false);
    }

    /**
     * Readies the view for its next show: the settings overlay is closed and the sliding layer
     * returns to its start.
     */
    public final void reset() {
        hideOverlay();
        slidingLayer.reset();
    }

    public final HookLayout getHookLayout() {
        return hookLayout;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Handle back button when overlay is added to current view
        if (overlay.getVisibility() == View.VISIBLE) {
            // While the overlay is visible, Back is consumed on key down and closes the overlay;
            // the matching key up and all other keys go through normal dispatch.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    overlay.hide(true);
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public final AppLayout getAppLayout() {
        return appLayout;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Every attach asks for fresh slide content over a local broadcast and posts a page reset
        // to the bus.
        Intent intent = new Intent("com.mobile.d_locker.slide_content_update");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        BaseEvent event = BaseEvent.makeEvent(BaseEvent.EventType.AppLayoutPageReset);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onClick(View view) {
        // Opening settings clears the indicator both on screen and in stored settings, so it stays
        // hidden once seen.
        if (R.id.setting_icon == view.getId()) {
            if (settingsIndicator.getVisibility() == View.VISIBLE) {
                settingsIndicator.setVisibility(View.GONE);
                LockerSettings.clearSettingsIndicator();
            }
            overlay.show();
            PrivacyTracker.track("setting", "show", "");
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The sliding layer is reset and the end and dismiss events are posted before the base
        // class detaches the view.
        slidingLayer.reset();
        EventBus.getDefault().post(
                BaseEvent.makeEvent(BaseEvent.EventType.UserBehaviorEnd));
        EventBus.getDefault().post(
                BaseEvent.makeEvent(BaseEvent.EventType.HookMarkLayerDismiss));
        super.onDetachedFromWindow();
    }

    /**
     * Each handler ignores events whose isEmpty is true.
     */
    public void onEvent(HookMarkLayerDismissEvent event) {
        if (!event.isEmpty()) {
            updateAlphaMode(ViewMode.NO_ALPHA);
        }
    }

    /**
     * A successful hook refreshes the settings and checks for a client update.
     */
    public void onEvent(HookSuccessEvent event) {
        if (!event.isEmpty()) {
            LockerSettings.fetchSettings(false);
            LockerSettings.checkClientUpdate(false);
        }
    }

    public void onEvent(PressSlidableWithHooksEvent event) {
        if (!event.isEmpty()) {
            updateAlphaMode(ViewMode.HOOK_MODE);
        }
    }

    /**
     * Slide success turns the slide setting on if it was off, then refreshes the settings in the
     * same way as a hook success.
     */
    public void onEvent(SlideSuccessEvent event) {
        if (!event.isEmpty()) {
            if (!LockerSettings.isSlideEnabled()) {
                LockerSettings.enableSlide();
            }
            LockerSettings.fetchSettings(false);
            LockerSettings.checkClientUpdate(false);
        }
    }

    /**
     * The arrows show only for the first successful swipe. The flag is stored first, then both
     * arrows appear, stay for the configured time and fade to 0 over the long animation time.
     */
    public void onEvent(SwipeSuccessEvent event) {
        if (!event.isEmpty()) {
            if (!LockerSettings.isSwipeArrowGuideShown()) {
                LockerSettings.markSwipeArrowGuideShown();
                swipeGuideUpArrow.setVisibility(VISIBLE);
                swipeGuideDownArrow.setVisibility(VISIBLE);
                ViewAnimations.fadeToWithDelay(swipeGuideUpArrow, 0f,
                        getResources().getInteger(R.integer.config_longAnimTime),
                        getResources().getInteger(R.integer.swipe_arrow_stay_show_time),
                        new HidePrimaryViewAnimatorListener(this));
                ViewAnimations.fadeToWithDelay(swipeGuideDownArrow, 0f,
                        getResources().getInteger(R.integer.config_longAnimTime),
                        getResources().getInteger(R.integer.swipe_arrow_stay_show_time),
                        new HideSecondaryViewAnimatorListener(this));
            }
        }
    }

    /**
     * Refreshes appLayout and makes it the SlideManager listener, then unregisters itself so this
     * happens once. Returning true lets the frame draw.
     */
    @Override
    public boolean onPreDraw() {
        appLayout.refresh();
        SlideManager.getInstance().setListener(appLayout);
        slidingLayer.getViewTreeObserver().removeOnPreDrawListener(this);
        return true;
    }

}
