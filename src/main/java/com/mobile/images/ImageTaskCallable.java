/*
 * Callable run by the task's future. It marks the task invoked so postResultIfNotInvoked will not
 * post a second result, lowers the thread priority, runs doInBackground with the params stored by
 * execute, and posts the result.
 */
package com.mobile.images;

import android.os.Process;

final class ImageTaskCallable extends ImageTaskWorker {

    private ImageTask task;

    ImageTaskCallable(ImageTask task) {
        this.task = task;
    }

    /**
     * {@inheritDoc}
     */

    public final Object call() {
        task.taskInvoked.set(true);
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        return task.postResult(task.doInBackground(params));
    }
}
