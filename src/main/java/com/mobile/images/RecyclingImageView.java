/*
 * ImageView that sets the recycle flag on Recyclable drawables when the displayed drawable
 * changes. setImageDrawable flags the new drawable true and the previous one false, and it
 * descends through LayerDrawable layers, including TransitionDrawable, to reach Recyclable ones.
 * All other drawable types are left alone.
 */
package com.mobile.images;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RecyclingImageView extends ImageView{

	public RecyclingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	
	

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	/**
	 * In this case we override setImageDrawable so that we can recycle any
	 * existing Bitmap-based Drawable.
	 * 
	 * {@inheritDoc}
	 */

	@Override
	public void setImageDrawable(Drawable drawable) {
		// The previous drawable is read before super replaces it; after the call it can no longer
		// be obtained.
		final Drawable previousDrawable = getDrawable();
		super.setImageDrawable(drawable);
		setDrawableRecycleFlag(drawable, true);
		setDrawableRecycleFlag(previousDrawable, false);
	}

	/**
	 * Recurses through nested LayerDrawables to any depth. Null drawables or layers are skipped,
	 * so an empty view or a gap in the layers is harmless.
	 */
	private static void setDrawableRecycleFlag(Drawable drawable,
												boolean flag) {
		if (drawable != null) {
			if (drawable instanceof Recyclable) {
				((Recyclable) drawable).setRecycleFlag(flag);
			} else if (drawable instanceof LayerDrawable) {
				LayerDrawable layerDrawable = (LayerDrawable) drawable;
				final int layerCount = layerDrawable.getNumberOfLayers();
				for (int i = 0; i < layerCount; i++) {
					setDrawableRecycleFlag(layerDrawable.getDrawable(i), flag);
				}
			}
		}
	}
}
