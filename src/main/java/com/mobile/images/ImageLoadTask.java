package com.mobile.images;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.mobile.log.Logger;

import java.lang.ref.WeakReference;

final class ImageLoadTask extends ImageTask {

	ImageRequest request;
	private WeakReference imageViewRef;
	private ImageWorker imageWorker;

	ImageLoadTask(ImageWorker imageWorker, ImageView imageView) {
		this.imageWorker = imageWorker;
		imageViewRef = new WeakReference(imageView);
	}

	/**
	 * Returns the view only while it is still bound to this task. A view rebound to another task
	 * yields null, so stale results are dropped.
	 */
	private ImageView getAttachedImageView() {
		ImageView imageView = (ImageView) imageViewRef.get();

		ImageLoadTask bitmapWorkerTask = ImageWorker
				.getBitmapWorkerTask(imageView);

		if (this == bitmapWorkerTask) {
			return imageView;
		}

		return null;
	}

	@Override
	protected final Object doInBackground(Object[] params) {

		// Callers must pass an ImageRequest[] itself to execute. An Object[] built from separate
		// arguments fails this cast.
		request = ((ImageRequest[]) params)[0];
		BitmapDrawable value = null;
		if (request == null) {
			return value;
		}

		Logger.d("ImageWorker", request.toString()+"doInBackground - starting work");

		final String key = String.valueOf(request.cacheKey);

		// acquire and release the pause lock
		synchronized (ImageWorker.getPauseWorkLock()) {
		}

		// If the image cache is available and this task has not been cancelled
		// and the
		// ImageView that was originally bound to this task is still bound back
		// to this task
		// then try and fetch the bitmap
		// from
		// the cache
		Bitmap bitmap = null;
		// The disk cache is consulted only while the task is live and its view is still attached.
		if (ImageWorker.diskCache != null && !isCancelled()
				&& getAttachedImageView() != null) {
			bitmap = ImageWorker.diskCache.get(key);
			if (bitmap != null) {
				Logger.d("ImageWorker", request.toString()+"hit in disk cache!");
			}
		}

		// Checked again because a cancel or rebind can happen during the cache lookup.
		if (bitmap == null && !isCancelled() && getAttachedImageView() != null) {
			// Process as normal
			bitmap = imageWorker.processBitmap(request);
		} 
		if (bitmap != null) {
			// Both branches wrap the same bitmap. Only the Recyclable wrapper receives flags from
			// RecyclingImageView.
			if (com.android.volley.CommonUtils.hasHoneycomb()) {
				// wrap in a standard BitmapDrawable
				value = new BitmapDrawable(ImageWorker.resources, bitmap);
			} else {
				// wrap in a Recyclable drawable
				value = new Recyclable(ImageWorker.resources, bitmap);
			}
			if (ImageWorker.diskCache != null) {
				// Cache hits and freshly processed bitmaps are both stored back under the same
				// key.
				ImageWorker.diskCache.put(key, value);
			}
		}
		Logger.i("ImageWorker", request.toString()+"doInBackground - finished work,bitmap is "+(value == null?"null":"not null"));
		return value;
	}

	@Override
	protected final void onPostExecute(Object value) {
		BitmapDrawable drawable = (BitmapDrawable) value;
		// A cancelled task drops its result even if a bitmap was produced.
		if (isCancelled()) {
			Logger.i("ImageWorker", request.toString()+"onPostExecute isCanceled or mExistTasksEarly");
			drawable = null;
		}

		ImageView imageView = getAttachedImageView();
		if (drawable != null && imageView != null) {
			Logger.i("ImageWorker", request.toString()+"onPostExecute - setting bitmap");
			ImageWorker.setImageDrawable(request, imageView, drawable);
			drawable.getBitmap();
		}

	}

	@Override
	protected final void onCancelled(Object value) {
		super.onCancelled(value);
		// Wakes threads waiting on the pause lock, so they recheck cancellation.
		synchronized (ImageWorker.getPauseWorkLock()) {
			ImageWorker.getPauseWorkLock().notifyAll();
		}
	}

}
