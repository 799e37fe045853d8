/*
 * Runs a cache command on an ImageTask thread, selected by the Integer in params[0]: 0 clears, 1
 * flushes, 2 closes, 3 clears only the memory cache. Other values do nothing. The result is always
 * null.
 */
package com.mobile.images;

public final class ImageCommandTask extends ImageTask {
	private ImageWorker imageLoader;

	protected ImageCommandTask(ImageWorker imageLoader) {
		super();
		this.imageLoader = imageLoader;
	}

	/**
	 * {@inheritDoc}
	 */

	protected final Object doInBackground(Object[] params) {
		Integer command = (Integer) params[0];
		switch (command) {
		case 0:
			imageLoader.clearCache();
			break;

		case 1:
			imageLoader.flushCache();
			break;

		case 2:
			imageLoader.closeCache();
			break;
		case 3:
			imageLoader.clearMemoryCache();
			break;
		}
		return null;
	}
}
