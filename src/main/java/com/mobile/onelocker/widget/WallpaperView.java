/*
 * Image view that shows the wallpaper WallpaperManager supplies for LockerManager's current time
 * slot, cropped to fill the view. Each update cross-fades from the image on screen to the new one.
 * While attached, the view is registered as a TimeSlotChangeListener so slot changes call refresh,
 * and it unregisters on detach.
 */
package com.mobile.onelocker.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.mobile.onelocker.manager.LockerManager;
import com.mobile.onelocker.manager.TimeSlotChangeListener;
import com.mobile.onelocker.manager.WallpaperManager;

public class WallpaperView extends ImageView implements TimeSlotChangeListener {

    private boolean attached = false;

    public WallpaperView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void updateWallpaper() {
        Drawable drawable = WallpaperManager.getInstance(getContext())
                .getWallpaper(LockerManager.getInstance(getContext()).getTimeSlot());
        Drawable oldDrawable = getDrawable();

        // A TransitionDrawable from an earlier update is a LayerDrawable; only its top layer, the
        // previous target, is kept, so fades never nest: after A to B, the next update fades B to
        // C.
        if (oldDrawable != null && oldDrawable instanceof LayerDrawable) {
            oldDrawable = ((LayerDrawable) oldDrawable).getDrawable(((LayerDrawable) oldDrawable)
                    .getNumberOfLayers() - 1);
        }

        // A null wallpaper keeps whatever is shown.
        if (drawable != null) {
            if (oldDrawable != null) {
                TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[] {
                        oldDrawable, drawable });

                // Cross-fading also fades the old image out, so it does not stay visible behind a
                // partly transparent new wallpaper.
                transitionDrawable.setCrossFadeEnabled(true);

                // The fade lasts 500 ms and starts before the drawable is set on the view.
                transitionDrawable.startTransition(500);
                setImageDrawable(transitionDrawable);
            } else {
                setImageDrawable(drawable);
            }
        }
    }

    @Override
    public final void refresh() {
        updateWallpaper();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (!attached) {
            LockerManager.getInstance(getContext()).addTimeSlotChangeListener(this);
            // attached keeps registration single across repeated attach callbacks and is cleared
            // on detach so a later attach registers again.
            attached = true;
            // The slot may have changed while detached.
            updateWallpaper();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (attached) {
            LockerManager.getInstance(getContext()).removeTimeSlotChangeListener(this);
            attached = false;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // CENTER_CROP scales the image to cover the whole view, keeping its aspect ratio and
        // cropping the overflow.
        setScaleType(ScaleType.CENTER_CROP);
        updateWallpaper();
    }
}
