package com.mobile.onelocker.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.mobile.onelocker.R;

/**
 * Layer the user slides up to unlock. It follows the finger; released after travelling a third of
 * its parent's height it slides away and calls the action listener, otherwise it springs back.
 */
public class SlidingLayer extends FrameLayout {

    private ActionListener actionListener;
    private float downY;

    public SlidingLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setActionListener(ActionListener listener) {
        actionListener = listener;
    }

    /**
     * Puts the layer back in place. The listener is dropped first so a stopped slide-away does not
     * run the action.
     */
    public final void reset() {
        animate().setListener(null).cancel();
        setTranslationY(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only upward travel moves the layer.
        float deltaY = Math.min(0, event.getRawY() - downY);
        // The same duration serves both the slide-away and the spring back.
        int duration = getResources().getInteger(R.integer.config_shortAnimTime);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A slide-away still running ends now and runs the action.
                animate().cancel();
                downY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                setTranslationY(deltaY);
                break;
            case MotionEvent.ACTION_UP:
                // The layer must have travelled a third of the parent's height, rounded down: a
                // 900 px parent needs 300 px upward.
                if (-deltaY >= ((View) getParent()).getHeight() / 3) {
                    // Moving by -getBottom lifts the layer's bottom edge to the parent's top,
                    // fully out of view.
                    animate().translationY(-getBottom()).setDuration(duration).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (actionListener != null) {
                                actionListener.performAction();
                            }
                        }
                    });
                    break;
                }
                // A short slide springs back, as a cancel does.
            case MotionEvent.ACTION_CANCEL:
                // Clearing the listener keeps a spring back from running the action an earlier
                // slide-away had set.
                animate().translationY(0).setDuration(duration).setListener(null);
                break;
        }
        // Claiming every event keeps the whole gesture, including UP, coming to this layer.
        return true;
    }
}
