/*
 * Layout that shows the current time and date text from LockerManager's TimeInfo. The two text
 * views are found and filled in onFinishInflate. While attached to a window the pane is registered
 * as a TimeChangeListener, whose refresh rereads the TimeInfo, and it unregisters on detach.
 */
package com.mobile.onelocker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TimingLogger;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.onelocker.R;
import com.mobile.onelocker.manager.LockerManager;
import com.mobile.onelocker.manager.TimeChangeListener;
import com.mobile.onelocker.manager.TimeInfo;

public class TimePane extends RelativeLayout implements TimeChangeListener {
    private TextView timeView;

    private TextView dateView;

    /**
     * Keeps registration and removal paired when attach or detach callbacks repeat.
     */
    private boolean attached = false;

    public TimePane(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A null TimeInfo keeps the previous text; timeView and dateView must already be set by
     * onFinishInflate.
     */
    private void updateTime() {
        TimeInfo timeInfo = LockerManager.getInstance(getContext()).getTimeInfo();
        if (timeInfo != null) {
            timeView.setText(timeInfo.getTimeText());
            dateView.setText(timeInfo.getDateText());
        }
    }

    @Override
    public final void refresh() {
        updateTime();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!attached) {
            LockerManager.getInstance(getContext()).addTimeChangeListener(this);
            attached = true;
            // Ticks that came while detached were not told to this pane.
            updateTime();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // attached is reset so the next attach registers again and refreshes the text.
        if (attached) {
            LockerManager.getInstance(getContext()).removeTimeChangeListener(this);
            attached = false;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // TimingLogger records and dumps only when the "Locker" tag is loggable at VERBOSE.
        TimingLogger timer = new TimingLogger("Locker",
                "[TimePane][onFinishInflate]");

        timeView = (TextView) findViewById(R.id.time);
        dateView = (TextView) findViewById(R.id.date);

        updateTime();

        timer.addSplit("bind data");

        timer.dumpToLog();
    }
}
