/*
 * Application-wide tracker that decides whether a slide gesture targets the hook list or an app
 * unlock. setBounds derives a trigger bound and a release bound from the layout and re-arms the
 * tracker. advanceState then fixes the starting target once, and checkThreshold switches between
 * the two targets as the touch crosses a bound in the matching direction. Callers read the result
 * with getState.
 */
package com.mobile.onelocker.widget;

import android.content.Context;

import com.mobile.context.AppContext;
import com.mobile.onelocker.R;

public class SlideStateTracker {
    private static final String TAG = SlideStateTracker.class.getSimpleName();

    private static SlideStateTracker instance;
    /**
     * True when the list sits above the touch point, which mirrors every bound comparison.
     */
    private boolean reversed = false;

    private float releaseBound = 0;
    private float triggerBound = 0;
    /**
     * Gap between the trigger and release bounds, so a touch lying between them changes nothing.
     */
    private int padding = 0;

    private SlideTarget state = SlideTarget.RESET;
    /**
     * Set by the first accepted advanceState after setBounds, which blocks any later advanceState
     * calls.
     */
    private boolean stateChanged = false;

	private Context context;

    private SlideStateTracker(Context context) {
    	this.context = context;
    	padding = this.context.getResources().getDimensionPixelOffset(R.dimen.hook_layout_item_padding_v);
    }

    /**
     * Created lazily with the application context on first request.
     */
    public static SlideStateTracker getInstance() {
        if (instance == null) {
            synchronized (SlideStateTracker.class) {
                if (instance == null) {
                    instance = new SlideStateTracker(AppContext.getContext());
                }
            }
        }
        return instance;
    }

    /**
     * Flipped layout: bounds sit above touchBound, releaseBound = triggerBound - padding. Normal:
     * e.g. iconHeight 10, touchBound 100, listInterval 40 gives trigger 150 and release 150 +
     * padding, the field read from resources.
     */
    public final void setBounds(float touchBound, int iconHeight, int listInterval, boolean listAbove) {
        reversed = listAbove;
        if (reversed) {
            triggerBound = touchBound - listInterval;
            releaseBound = triggerBound - this.padding;
        } else {
            triggerBound = iconHeight + touchBound + listInterval;
            releaseBound = triggerBound + this.padding;
        }
        // Re-arms advanceState; the current state is left as it is.
        stateChanged = false;
    }

    public final void advanceState(SlideTarget state) {
        if (!stateChanged) {
            // RESET and UNKNOWN are ignored and do not use up the one-time change.
            if (state != SlideTarget.RESET && state != SlideTarget.UNKNOWN) {
                stateChanged = true;
                this.state = state;
            }
        }
    }

    /**
     * Normal layout with trigger 150 and padding 10, so release is 160: in SLIDE_TO_UN_LOCK_APP, a
     * forward touch at 170 switches to hook selection. A backward touch at 155 then keeps hook
     * selection, and one at 145 switches back to unlock. The result is true only on the call that
     * switches.
     */
    public final boolean checkThreshold(int touchLocation, boolean forward) {
        boolean changed = false;
        switch (this.state) {
            case SLIDE_TO_SELECT_HOOK_ITEMS:
                if (reversed) {
                    changed = touchLocation > triggerBound && forward;
                    if (changed) {
                        state = SlideTarget.SLIDE_TO_UN_LOCK_APP;
                    }
                } else {
                    changed = touchLocation < triggerBound && !forward;
                    if (changed) {
                        state = SlideTarget.SLIDE_TO_UN_LOCK_APP;
                    }
                }
                break;

            case SLIDE_TO_UN_LOCK_APP:
                if (reversed) {
                    changed = touchLocation < releaseBound && !forward;
                    if (changed) {
                        state = SlideTarget.SLIDE_TO_SELECT_HOOK_ITEMS;
                    }
                } else {
                    changed = touchLocation > releaseBound && forward;
                    if (changed) {
                        state = SlideTarget.SLIDE_TO_SELECT_HOOK_ITEMS;
                    }
                }
                break;

            // RESET and any other state never switch here, so advanceState must run first.
            case RESET:
                changed = false;
                break;

            default:
                changed = false;
                break;
        }
        return changed;
    }

    public final SlideTarget getState() {
        return this.state;
    }
}
