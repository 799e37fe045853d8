package com.mobile.onelocker.util;

import android.animation.Animator;
import android.os.Build;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.mobile.onelocker.R;

/**
 * Fades, slides and bounces shared by the lock-screen views. The property animations reset the
 * start delay and listener that a view's animator keeps from its previous run.
 */
public final class ViewAnimations {

    private ViewAnimations() {
    }

    private static int shortAnimTime(View view) {
        return view.getResources().getInteger(R.integer.config_shortAnimTime);
    }

    /**
     * Fades the view to alpha over the short animation time; the returned animator can cancel it.
     */
    public static ViewPropertyAnimator fadeTo(View view, float alpha) {
        return fadeToWithDelay(view, alpha, shortAnimTime(view), 0, null);
    }

    /**
     * Sets the start delay and listener every time, even to 0 and null, because the view's
     * animator keeps both from its previous run. The returned animator can be chained or
     * cancelled.
     */
    public static ViewPropertyAnimator fadeToWithDelay(View view, float alpha, int duration, int delay,
            Animator.AnimatorListener listener) {
        ViewPropertyAnimator animator = view.animate();
        animator.alpha(alpha).setDuration(duration).setStartDelay(delay).setListener(listener);
        return animator;
    }

    /**
     * Like fadeTo, drawn through a hardware layer while it runs where the platform has one.
     */
    public static void fadeToWithLayer(View view, float alpha, int duration, Animator.AnimatorListener listener) {
        ViewPropertyAnimator animator = fadeToWithDelay(view, alpha, duration, 0, listener);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // withLayer exists from API 16 on; older platforms get the plain fade. The animator
            // starts on the next frame, so adding the layer after the alpha still applies to this
            // run.
            animator.withLayer();
        }
    }

    public static void fadeIn(View view) {
        fadeTo(view, 1f);
    }

    public static void fadeOut(View view) {
        fadeTo(view, 0f);
    }

    /**
     * A view Animation: the view stays opaque for delay ms, then fades out over duration ms.
     */
    public static void fadeOutDelayed(View view, int delay, int duration, AnimationEndListener listener) {
        Animation fade = new AlphaAnimation(1f, 0f);
        fade.setStartOffset(delay);
        fade.setDuration(duration);
        fade.setAnimationListener(listener);
        view.startAnimation(fade);
    }

    /**
     * Moves the view's translationX to x. A move as long as fullDistance takes the short
     * animation time, a shorter one proportionally less.
     */
    public static void translateXTo(View view, int x, int fullDistance) {
        long duration = 0;
        if (fullDistance > 0) {
            // The duration scales with the distance left: shortAnimTime 200 ms, fullDistance 300
            // and a move from 0 to 150 give 150 * 200 / 300 = 100 ms. A fullDistance of 0 or less
            // makes the move instant, and a move longer than fullDistance takes longer than the
            // short time.
            duration = (long) (Math.abs(view.getTranslationX() - x) * shortAnimTime(view) / fullDistance);
        }
        // The start delay and listener are cleared so nothing carries over from an earlier fade on
        // the same animator.
        view.animate().translationX(x).setDuration(duration).setStartDelay(0).setListener(null);
    }

    /**
     * A view Animation: the view eases out distance px to the right, then bounces back. A null
     * view (no row at that position) is skipped.
     */
    public static void bounceSlide(View view, int distance) {
        if (view == null) {
            return;
        }
        int outTime = view.getResources().getInteger(R.integer.bounce_decelerate_time);
        Animation out = new TranslateAnimation(0, distance, 0, 0);
        out.setDuration(outTime);
        out.setInterpolator(new DecelerateInterpolator());
        // Starts when the way out ends, which holds its offset meanwhile.
        Animation back = new TranslateAnimation(0, -distance, 0, 0);
        back.setStartOffset(outTime);
        back.setDuration(view.getResources().getInteger(R.integer.bounce_time));
        back.setInterpolator(new BounceInterpolator());
        // false lets each child keep its own interpolator. The children's translations add up: out
        // ends at +distance and back ends at net zero.
        AnimationSet bounce = new AnimationSet(false);
        bounce.addAnimation(out);
        bounce.addAnimation(back);
        view.startAnimation(bounce);
    }

    /**
     * A view Animation: the view shrinks to nothing about its centre over the short animation
     * time.
     */
    public static void scaleOut(View view, AnimationEndListener listener) {
        // Without fillAfter the view is drawn at full size again when this ends, so the listener
        // is where it must be hidden.
        Animation scale = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(shortAnimTime(view));
        scale.setAnimationListener(listener);
        view.startAnimation(scale);
    }
}
