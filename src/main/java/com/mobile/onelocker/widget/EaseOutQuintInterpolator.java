/*
 * Maps animation progress t in [0,1] to 1 + (t − 1)^5, so motion starts fast and eases into 1; t =
 * 0.5 gives 0.96875.
 */
package com.mobile.onelocker.widget;

import android.view.animation.Interpolator;

final class EaseOutQuintInterpolator implements Interpolator {
    @Override
    public final float getInterpolation(float t) {
        return (((float) Math.pow(t - 1.0f, 5.0d)) +  1.0f);
    }
}
