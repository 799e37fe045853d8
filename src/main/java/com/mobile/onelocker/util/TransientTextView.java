package com.mobile.onelocker.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.TextView;

import com.mobile.onelocker.R;

/**
 * Shows a message in a text view for a while, like a toast, then fades it out and hides it.
 */
public final class TransientTextView {

    private final TextView textView;

    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            hide(true);
        }
    };

    public TransientTextView(TextView textView) {
        this.textView = textView;
    }

    /**
     * Shows text at full opacity, replacing any message still showing, and hides it after the
     * stay time.
     */
    public void showText(CharSequence text) {
        // The pending hide and any running fade are dropped, so an earlier message's timer or fade
        // cannot hide the new one.
        textView.removeCallbacks(hideTask);
        textView.animate().cancel();
        textView.setText(text);
        // Alpha is reset because a cancelled fade may have left the view partly transparent.
        textView.setAlpha(1f);
        textView.setVisibility(View.VISIBLE);
        // title_stay is in milliseconds, as postDelayed expects.
        textView.postDelayed(hideTask, textView.getResources().getInteger(R.integer.title_stay));
    }

    /**
     * Hides the message at once, or after a fade when animate is true.
     */
    public void hide(boolean animate) {
        // The timer is removed, so a manual hide is not followed by a second one.
        textView.removeCallbacks(hideTask);
        // When the view is already hidden, no fade is started.
        if (textView.getVisibility() != View.VISIBLE) {
            return;
        }
        if (animate) {
            ViewAnimations.fadeToWithDelay(textView, 0f,
                    textView.getResources().getInteger(R.integer.title_alpha_duration), 0,
                    new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            textView.setVisibility(View.GONE);
                        }
                    });
        } else {
            // Stops a fade in progress before hiding at once.
            textView.animate().cancel();
            textView.setVisibility(View.GONE);
        }
    }
}
