/*
 * RecyclingImageView fixed to CENTER_CROP from construction. On detach it asks ImageFetcher for
 * the task bound to this view before detaching.
 */
package com.mobile.images;

import android.content.Context;
import android.util.AttributeSet;

public class RemoteImageView extends RecyclingImageView{

	public RemoteImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setScaleType(ScaleType.CENTER_CROP);
	}
	
	

	@Override
	protected void onDetachedFromWindow() {
		ImageFetcher.getInstance(getContext()).getBitmapWorkerTask(this);
		super.onDetachedFromWindow();
	}
}
