/*
 * Runs submitted commands one at a time on ImageTask.THREAD_POOL_EXECUTOR. execute wraps each
 * command in a SerialExecutorRunnable, queues it, and starts it only when nothing is active. Each
 * wrapper calls scheduleNext when it ends. Both methods synchronize on this executor, which guards
 * active and the deque.
 */
package com.mobile.images;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

final class SerialExecutor implements Executor {
    private Runnable active;
    private ArrayDeque tasks = new ArrayDeque();

    protected synchronized void scheduleNext() {
        // When the deque is empty, poll returns null and active becomes null, so the next execute
        // starts its command at once.
        if ((active = (Runnable) tasks.poll()) != null) {
            ImageTask.THREAD_POOL_EXECUTOR.execute(active);
        }
    }

    /**
     * {@inheritDoc}
     */

    public synchronized final void execute(final Runnable command) {
        tasks.offer(new SerialExecutorRunnable(this, command));
        if (active == null) {
            scheduleNext();
        }
    }
}
