package com.lorviren.analytics;

/**
 * Runs on the monitor's handler: starts a post on a background thread and, while the monitor is
 * running, schedules itself again after the monitor's interval.
 */
final class PostTrackTask implements Runnable {
	private TrackMonitor monitor;

	PostTrackTask(TrackMonitor monitor) {
		this.monitor = monitor;
	}

	public final void run() {
		// Once running is false the task stops re-posting itself and the cycle ends.
		if (this.monitor.running) {
			new Thread(new Runnable() {
				public void run() {
					// The post runs on its own thread so that network I/O never blocks the
					// handler's thread.
					monitor.postTrack();
				}
			}, "PostTrack Thread").start();
			this.monitor.handler.postDelayed(this, this.monitor.intervalMillis);
		}
	}
}
