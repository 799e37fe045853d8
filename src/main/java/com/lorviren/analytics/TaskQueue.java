/*
 * Holds pending Runnable tasks in an unbounded queue that a single TaskQueueThread drains. start
 * creates a worker only when none is held; stop interrupts it and clears the reference, so a later
 * start makes a new one.
 */
package com.lorviren.analytics;

import com.mobile.log.Logger;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Task queue
 */
final class TaskQueue {
	final BlockingQueue taskQueue = new LinkedBlockingQueue();
	private Thread      worker    = null;

	public TaskQueue() {
	}

	/**
	 * Start task queue
	 */
	public final synchronized void start() {
		if (this.worker == null) {
			this.worker = new TaskQueueThread(this);
			this.worker.start();

			Logger.debug("TaskQueue", "start ...");
		}
	}

	/**
	 * The queue outlives workers, so tasks offered while stopped stay queued and run after the
	 * next start.
	 */
	public final void enqueue(Runnable task) {
		boolean success = this.taskQueue.offer(task);
		if (!success) {
			Logger.error("TaskQueue", "Enqueue task failed");
		}
	}

	public final synchronized void stop() {
		if (this.worker != null) {
			this.worker.interrupt();
			this.worker = null;

			Logger.debug("TaskQueue", "stop ...");
		}
	}
}
