/*
 * Runs queued tasks one at a time, in queue order, on a named minimum-priority thread until
 * interrupted.
 */
package com.lorviren.analytics;

import com.mobile.log.Logger;

/**
 * A thread for task queue
 */
final class TaskQueueThread extends Thread {
	private TaskQueue queue = null;

	public TaskQueueThread(TaskQueue queue) {
		super();
		this.queue = queue;
		this.setName("TaskQueue Thread");
		this.setPriority(Thread.MIN_PRIORITY);
	}

	@Override
	public final void run() {
		try {
			while (true) {
				// take blocks while the queue is empty; an interrupt during the wait ends the loop
				// through the catch below.
				Runnable task = (Runnable) this.queue.taskQueue.take();
				task.run();
			}
		} catch (InterruptedException e) {
			Logger.error("TaskQueue", e.getMessage());
		}
	}
}
