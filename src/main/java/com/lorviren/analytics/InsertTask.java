/*
 * Wraps one prepared track row so a TrackMonitor saves it later, when a queue worker runs the
 * task.
 */
package com.lorviren.analytics;

import android.content.ContentValues;

final class InsertTask implements Runnable {
	private TrackMonitor monitor;
	private ContentValues values;

	InsertTask(TrackMonitor monitor, ContentValues values) {
		this.monitor = monitor;
		this.values = values;
	}

	public final void run() {
		this.monitor.saveTrack(this.values);
	}
}
