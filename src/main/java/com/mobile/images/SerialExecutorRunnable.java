/*
 * Runs one command and, in finally, lets SerialExecutor start the next, so a command that throws
 * does not stall the queue.
 */
package com.mobile.images;

final class SerialExecutorRunnable implements Runnable {

    private SerialExecutor executor;
    private Runnable runnable;

    SerialExecutorRunnable(SerialExecutor executor, Runnable command) {
        this.executor = executor;
        this.runnable = command;
    }

    /**
     * {@inheritDoc}
     */

    public final void run() {
        try {
            runnable.run();
        } finally {
            executor.scheduleNext();
        }
    }
}
