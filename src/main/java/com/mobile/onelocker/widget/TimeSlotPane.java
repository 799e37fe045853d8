/*
 * Layout that shows the current time slot from LockerManager and fades itself out after the screen
 * turns on. It registers as a TimeSlotChangeListener in onFinishInflate, and refresh rewrites the
 * slot text. onScreenStateChanged(true) cancels any running fade and starts a fresh alpha
 * animation from 1 to 0 after a delay taken from resources. Turning the screen off cancels a
 * running fade and restores full opacity.
 */
package com.mobile.onelocker.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TimingLogger;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.log.Logger;
import com.mobile.onelocker.R;
import com.mobile.onelocker.manager.LockerManager;
import com.mobile.onelocker.manager.TimeSlotChangeListener;
import com.mobile.onelocker.manager.TimeSlotInfo;

public class TimeSlotPane extends RelativeLayout implements TimeSlotChangeListener {
    private static final String logTag = TimeSlotPane.class.getSimpleName();
    private TextView slotView;
    /**
     * Holds the latest fade so the next screen event can cancel it; a new animator replaces it on
     * every screen-on.
     */
    private ObjectAnimator slotAnimator;

    public TimeSlotPane(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void updateSlot() {
        TimeSlotInfo value = LockerManager.getInstance(getContext()).getTimeSlot();
        if (value != null) {
            // The slot text comes from its toString; a null slot keeps the old text.
            slotView.setText(value.toString());
        }
    }

    @Override
    public final void refresh() {
        updateSlot();
    }

    public final void onScreenStateChanged(boolean stateOn) {
        if (stateOn) {
            if (slotAnimator != null && slotAnimator.isStarted()) {
                slotAnimator.cancel();
                // Full alpha is restored because the new animator does not set alpha until its
                // start delay has passed.
                setAlpha(1);
                Logger.debug(logTag,
                        "[onScreenStateChanged][screenOn] animation canceled");
            }
            slotAnimator = ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.0f);
            slotAnimator.setDuration(getResources().getInteger(
                    R.integer.title_alpha_duration));
            slotAnimator.setStartDelay(getResources().getInteger(
                    R.integer.title_stay));
            slotAnimator.addListener(new FadeOutListener(this));
            slotAnimator.start();
        } else {
            if (slotAnimator != null && slotAnimator.isStarted()) {
                slotAnimator.cancel();
                Logger.debug(logTag,
                        "[onScreenStateChanged][screenOff] animation canceled");
            }
            // Runs even when no animator was running, so the pane is left fully opaque after every
            // screen-off event.
            setAlpha(1);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        TimingLogger timer = new TimingLogger("Locker",
                "[TimeSlotPane][onFinishInflate]");

        slotView = (TextView) findViewById(R.id.time_slot);

        // register for updates
        LockerManager.getInstance(getContext()).addTimeSlotChangeListener(this);

        // Fills the slot text right away instead of waiting for the first refresh.
        updateSlot();

        timer.addSplit("bind data");

        timer.dumpToLog();
    }
}
